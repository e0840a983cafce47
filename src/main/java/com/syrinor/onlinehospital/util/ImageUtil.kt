package com.syrinor.onlinehospital.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ImageUtil {
    /** the bitmap as PNG bytes (the WeChat card thumbnail); needRecycle frees the bitmap afterwards */
    @JvmStatic
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }
}
