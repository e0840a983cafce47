/*
 * Runs once storage permission is granted and opens an image-only gallery picker whose result
 * returns to the activity under its REQUEST_CODE.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.util.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

/**
 * Summary:相册权限回调
 */
class GalleryPermissionCallBack(private val activity: ChatOfflineActivity) : PermissionCallBack {
    override fun success() {
        // At most 9 images, loaded through Glide and compressed at quality 60; per
        // PictureSelector, files under 100 KB are left uncompressed.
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
