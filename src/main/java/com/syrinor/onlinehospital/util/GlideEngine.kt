/*
 * Gives PictureSelector an image engine that loads pictures through Glide. Each method loads a URL
 * into an ImageView, except that the preview overload decodes a Bitmap for a visible
 * SubsamplingScaleImageView and reports loading through the callback. One lazily built instance is
 * shared through createGlideEngine().
 */
package com.syrinor.onlinehospital.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image engine on Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        // A long image view that exists but is not visible takes the plain ImageView path, and in
        // that case the callback is never called.
        if (longImageView != null && longImageView.visibility == View.VISIBLE) {
            Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onLoadStarted(placeholder: Drawable?) {
                    callback?.onShowLoading()
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.onHideLoading()
                    longImageView.setImage(ImageSource.cachedBitmap(resource))
                }

                // A failure also hides the loading indicator, so the indicator does not stay on
                // screen.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.onHideLoading()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        } else {
            Glide.with(context).load(url).into(imageView)
        }
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid thumbnails are center-cropped to fill their cell, while the other loads use Glide's
        // default scaling.
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    companion object {
        /**
         * by lazy builds the instance on the first call, synchronized by default, and the private
         * constructor keeps it the only one.
         */
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
