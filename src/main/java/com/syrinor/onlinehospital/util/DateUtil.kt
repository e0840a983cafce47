package com.syrinor.onlinehospital.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtil {
    /** 5 -> "05" */
    @JvmStatic
    fun addZero(n: Int): String = if (n < 10) "0$n" else n.toString()

    @JvmStatic
    fun getNowDate(): Calendar = Calendar.getInstance()

    /** "yyyy-MM-dd" as a Calendar, null when it does not parse */
    @JvmStatic
    fun getDate(s: String?): Calendar? =
        try {
            Calendar.getInstance().apply { time = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(s!!)!! }
        } catch (e: Exception) {
            null
        }

    /** whether the time "yyyy-MM-dd HH:mm:ss" is still ahead of now */
    @JvmStatic
    fun getDiffNowDate(endTime: String?): Boolean =
        try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime!!)!!.time > System.currentTimeMillis()
        } catch (e: Exception) {
            false
        }
}
