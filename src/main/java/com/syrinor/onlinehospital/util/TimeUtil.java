/*
 * Converts formatted time strings into differences for countdowns, parsing yyyy-MM-dd HH:mm:ss or
 * yyyyMMddHHmm text in the default time zone. It returns milliseconds, seconds or minutes, plus a
 * minutes-and-seconds label for display. Parse failures return 0 instead of throwing, so 0 can
 * mean equal times or bad input.
 */
package com.syrinor.onlinehospital.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * 时间相减
     * @param timeStart 相减时间1
     * @param timeEnd 相减时间2
     * @return 时间的差值 毫秒数
     */
    public static long countDownTime(String timeStart, String timeEnd) {
        // Returns start minus end, so a start of 10:00:05 and an end of 10:00:00 give 5000; any
        // parse failure, including null input, gives 0.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time1, time2;
        try {
            Date d1 = df.parse(timeStart);
            Date d2 = df.parse(timeEnd);
            time1 = d1.getTime();
            time2 = d2.getTime();
            return time1 - time2;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }


    public static String getRemainSec(int sec){
        // For example, 125 seconds gives 2分5秒.
        Integer m=sec/60;
        Integer s=sec%60;
        return m+"分"+s+"秒";
    }

    public static long getCurrentTime(){
        return (new Date()).getTime();
    }
    /**
     *
     * @param timeEnd 要倒计时的时间
     * @return 倒计时的 秒数
     */
    public static  long countDownMinutesTime(String timeEnd){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        /** 目标时间 */
        Date obj = null ;
        /** 当前时间 */
        Date now = null ;
        try {
            obj = format.parse(timeEnd);

            /** 当前时间按同一格式截掉毫秒，避免相差一秒 */
            now = format.parse(format.format(new Date()));
        }catch (ParseException e){
            e.printStackTrace();
            return 0;
        }
        /** 计算当前时间与目标时间相差多少秒 */
        int second = (int)((obj.getTime()-now.getTime()) / 1000);
        return second;
    }




    public int calLastedTime(Date startDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long a=new Date().getTime();
        long b = startDate.getTime();
        // The result is elapsed seconds, not minutes: a start 90,000 ms ago gives 90.
        int minutes = (int) ((a - b) / 1000);
        return minutes;
    }

    public static long dateMethod(String dateBegin, String dateEnd) {
        long time1, time2;
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            //此处传入的时间类型为yyyyMMddHHmm开头的字符串，只取前12位
            Date d2 = df.parse(dateEnd.substring(0, 12));
            Date d1 = df.parse(dateBegin.substring(0, 12));
            time1 = d2.getTime();
            time2 = d1.getTime();
            // Whole minutes from begin to end: a begin ending in 1030 and an end ending in 1200
            // give 90.
            return (time1 - time2) / 1000 / 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
