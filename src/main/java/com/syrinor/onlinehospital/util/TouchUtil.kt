package com.syrinor.onlinehospital.util

import android.view.View

object TouchUtil {
    /** whether the screen point (rawX, rawY) lies inside the view */
    @JvmStatic
    fun isPressInView(view: View?, rawX: Int, rawY: Int): Boolean {
        if (view == null) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return rawX >= location[0] && rawX <= location[0] + view.width &&
                rawY >= location[1] && rawY <= location[1] + view.height
    }
}
