// Stand-in for haibin's CalendarView Calendar: one day of the month view (month 1-based)
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;
import android.os.Build;
import java.util.GregorianCalendar;

public class Calendar {
    private int year, month, day;

    public int getYear() { return year; }

    public void setYear(int year) { this.year = year; }

    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    /** the day of the Chinese lunar month, as 初一 … 三十 ("" before Android 7, which lacks the lunar calendar) */
    public String getLunar() {
        if (Build.VERSION.SDK_INT < 24) return "";
        int d = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime()).get(ChineseCalendar.DAY_OF_MONTH);
        if (d % 10 == 0) return d == 10 ? "初十" : d == 20 ? "二十" : "三十";
        return "初十廿".charAt(d / 10) + "" + "一二三四五六七八九".charAt(d % 10 - 1);
    }

    /** yyyyMMdd, the key of setSchemeDate's map */
    @Override public String toString() { return String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, month, day); }
}
