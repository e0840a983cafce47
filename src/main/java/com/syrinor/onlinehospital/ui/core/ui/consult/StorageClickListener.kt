/*
 * On click, stops any voice playing in the chat adapter and asks for the storage permission group.
 * When it is granted, an image-only gallery picker opens for up to 9 pictures and compresses them.
 * The result returns to ChatActivity under its REQUEST_CODE.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.Manifest
import android.view.View
import android.view.View.OnClickListener
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.util.GlideEngine
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

class StorageClickListener internal constructor(private val activity: ChatActivity) :
    OnClickListener {
    override fun onClick(view: View) {
        activity.mChatAdapter!!.stopVoice()
        // Only success is overridden here, so nothing in this listener reacts to a refusal.
        PermissionCustomUtil.call(Manifest.permission_group.STORAGE, object : PermissionCallBack {
            override fun success() {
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
        })
    }
}
