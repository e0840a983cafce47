package com.syrinor.onlinehospital.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import java.io.File

/**
 * Glide helpers; images given by an uploaded file id are fetched from the file server.
 */
object GlideUtil {

    /** a file id becomes its download URL; a URL or a path stays as it is */
    @JvmStatic
    fun getRealUrl(id: String?): String =
        if (id != null && id.contains("/")) id else "${Global.fileUrl}/download/?attachmentId=$id"

    @JvmStatic
    fun loadHeadImage(iv: ImageView, id: String?) {
        Glide.with(iv).load(if (id.isNullOrEmpty()) null else getRealUrl(id))
            .placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(iv)
    }

    @JvmStatic
    fun loadImage(iv: ImageView, idOrUrl: String) {
        Glide.with(iv).load(getRealUrl(idOrUrl)).into(iv)
    }

    @JvmStatic
    fun loadChatImage(context: Context?, iv: ImageView, url: String) {
        Glide.with(context ?: iv.context).load(getRealUrl(url)).into(iv)
    }

    @JvmStatic
    fun loadLocalSrc(iv: ImageView, path: String) {
        Glide.with(iv).load(File(path)).into(iv)
    }

    @JvmStatic
    fun loadUri(iv: ImageView, uri: Uri) {
        Glide.with(iv).load(uri).into(iv)
    }

    /** XPopup's viewer loader for file ids and URLs */
    class ImageLoader : XPopupImageLoader {
        override fun loadImage(position: Int, uri: Any, imageView: ImageView) = loadImage(imageView, uri.toString())
    }

    /** XPopup's viewer loader for local Uris */
    class ImageUriLoader : XPopupImageLoader {
        override fun loadImage(position: Int, uri: Any, imageView: ImageView) = loadUri(imageView, uri as Uri)
    }
}
