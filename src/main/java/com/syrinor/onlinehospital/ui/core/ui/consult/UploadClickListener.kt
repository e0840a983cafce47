/*
 * Lets the user pick images to send in NewChatActivity. Voice playback is stopped, storage
 * permission is requested, and then the gallery is opened. Picked images come back through the
 * activity's result handling under its REQUEST_CODE.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.util.GlideEngine
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

class UploadClickListener(private val activity: NewChatActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Stopping voice first keeps audio from continuing while the gallery is open; mChatAdapter
        // must already be set.
        activity.mChatAdapter!!.stopVoice()
        PermissionCustomUtil.call(
            "android.permission-group.STORAGE",
            object : PermissionCallBack {
                override fun success() {
                    // Only the granted path is handled here. It allows up to 9 images, compressed
                    // at quality 60 and with a minimum compress size of 100.
                    PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isCompress(true)
                        .compressFocusAlpha(false)
                        .minimumCompressSize(100)
                        .compressQuality(60)
                        .forResult(activity.REQUEST_CODE)
                }
            }
        )
    }
}
