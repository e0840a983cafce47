package com.syrinor.onlinehospital.util

import android.content.Context
import com.blankj.utilcode.util.AppUtils

object AppUtil {
    /** whether the app is in the foreground */
    @JvmStatic
    fun isForeground(context: Context): Boolean = AppUtils.isAppForeground()
}
