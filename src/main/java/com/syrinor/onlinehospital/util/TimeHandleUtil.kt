/*
 * Converts compact digit timestamps such as yyyyMMddHHmm into dashed display strings, parses them
 * into Date, and turns a Date into a relative label. Each method builds its own SimpleDateFormat,
 * so no formatter instance is shared between calls or threads.
 */
package com.syrinor.onlinehospital.util

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeHandleUtil {

    fun getYMD_HHMM(time: String): Date? {
        var time = time
        // Keeps the first twelve characters, yyyyMMddHHmm, and drops any seconds; an input shorter
        // than twelve characters throws.
        time = time.substring(0, 12)
        val sdf = SimpleDateFormat("yyyyMMddHHmm")
        return sdf.parse(time)
    }

    /**
     * Returns "" for empty input and null when parsing fails, so callers must handle both results.
     */
    fun convertYMD(dateStr: String): String? {
        val sdfDays = SimpleDateFormat("yyyyMMdd")
        val sdfDay = SimpleDateFormat("yyyy-MM-dd")
        var date: Date?
        var resultTime: String? = null
        if (ObjectUtils.isNotEmpty(dateStr)) {
            try {
                date = sdfDays.parse(dateStr)
                resultTime = sdfDay.format(date!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        } else {
            resultTime = ""
        }
        return resultTime
    }

    fun convertYMDHM(dateStr: String?): String? {
        var dateStr = dateStr
        var date: Date?
        var resultTime: String? = null
        if (dateStr != null && dateStr.isNotEmpty()) {
            // Trimming to twelve characters lets a fourteen-digit value that includes seconds be
            // shown without them.
            dateStr = dateStr.substring(0, 12)
        }
        val sdfDays = SimpleDateFormat("yyyyMMddHHmm")
        val sdfDay = SimpleDateFormat("yyyy-MM-dd HH:mm")
        if (ObjectUtils.isNotEmpty(dateStr)) {
            try {
                date = sdfDays.parse(dateStr)
                resultTime = sdfDay.format(date!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        } else {
            resultTime = ""
        }
        return resultTime
    }

    fun convertYMDHMS(dateStr: String?): String? {
        val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        Calendar.getInstance()
        val sdfDays = SimpleDateFormat("yyyyMMddHHmmss")
        val sdfDay = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date?
        var resultTime: String? = null
        if (ObjectUtils.isNotEmpty(dateStr)) {
            try {
                date = sdfDays.parse(dateStr)
                resultTime = sdfDay.format(date!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        } else {
            resultTime = ""
        }
        return resultTime
    }

    fun getYMD_HHMM(date: Date): String? {
        val sdfForTimeSelector = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdfForTimeSelector.format(date)
    }

    /**
     * Returns the yyyyMMdd prefix.
     */
    fun interceptsYMD(time: String): String? {
        return time.substring(0, 8)
    }

    /**
     * Only the minutes within the last partial hour are returned. A gap of 90 minutes is 5,400,000
     * ms, which mod 3,600,000 leaves 1,800,000, giving "30"; whole hours and days are dropped. A
     * ParseException from either value propagates to the caller.
     */
    @Throws(ParseException::class)
    fun diffLastTime(startStr: String?, endStr: String?): String? {
        var startSb: String? = null
        var endSb: String? = null
        if (startStr != null) {
            startSb = startStr.substring(0, 12)
        }
        if (endStr != null) {
            endSb = endStr.substring(0, 12)
        }
        val sdfDay = SimpleDateFormat("yyyyMMddHHmm")
        val start = sdfDay.parse(startSb).time
        val end = sdfDay.parse(endSb).time
        LogUtils.e("sdfDay$sdfDay")
        LogUtils.e("startStr$startStr")
        LogUtils.e("start$start")
        val m = end - start // 毫秒ms
        return java.lang.Long.toString(m % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60))
    }

    fun getTimeFormatText(date: Date?): String? {
        val sdfForTimeSelector = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val minute = (60 * 1000).toLong()
        val hour = minute * 60
        val day = hour * 24
        val month = day * 31
        val year = month * 12
        if (date == null) {
            return null
        }
        // Positive when the date lies in the past; any future date matches none of the branches
        // and falls through to "刚刚".
        val diff = Date().time - date.time
        // Any gap longer than one day is shown as absolute yyyy-MM-dd HH:mm text, and shorter gaps
        // become relative labels.
        if (diff > year) {
            return sdfForTimeSelector.format(date)
        }
        if (diff > month) {
            return sdfForTimeSelector.format(date)
        }
        if (diff > day) {
            return sdfForTimeSelector.format(date)
        }
        // Division truncates, so 150 minutes gives "2个小时前". A gap of exactly one hour is not
        // greater than hour, so it reads "60分钟前".
        if (diff > hour) {
            val r = diff / hour
            return "$r" + "个小时前"
        }
        if (diff > minute) {
            val r = diff / minute
            return "$r" + "分钟前"
        }
        // Gaps up to one minute, including exactly 60,000 ms, read "刚刚".
        return "刚刚"
    }
}
