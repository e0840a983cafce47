/*
 * Gallery button handler: stops any playing voice message, then requests the storage permission
 * group and lets GalleryPermissionCallBack act on a grant.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.Manifest
import android.view.View
import com.syrinor.onlinehospital.util.PermissionCustomUtil

/**
 * Summary:相册按钮监听
 */
internal class GalleryClickListener(private val activity: ChatOfflineActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        // The !! throws if mChatAdapter has not been set.
        activity.mChatAdapter!!.stopVoice()
        PermissionCustomUtil.call(
            Manifest.permission_group.STORAGE,
            GalleryPermissionCallBack(activity)
        )
    }

}
