/*
 * Clips drawing to the largest circle centred in the view before ImageView draws, so the image
 * shows only inside that circle.
 */
package com.syrinor.onlinehospital.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView drawn inside a circle (avatars).
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {
    private val mPath = Path()

    override fun onDraw(canvas: Canvas) {
        mPath.reset()
        // Rebuilt on each draw so size changes take effect. A 200x100 view gets a circle of radius
        // 50 centred at (100, 50).
        mPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        canvas.clipPath(mPath)
        super.onDraw(canvas)
    }
}
