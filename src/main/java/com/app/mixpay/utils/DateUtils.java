/*
 * Converts between epoch timestamps, ISO-style timestamp strings and display strings. Every method
 * builds a fresh SimpleDateFormat per call, so no formatter is shared between threads, and
 * formatting uses the device's default time zone. On a ParseException the ISO helpers return 0 or
 * an empty string, and isWithinNinetyDays returns false on any exception.
 */
package com.app.mixpay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String formatMonthDay(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
        return simpleDateFormat.format(new Date(timestamp));
    }

    public static String formatDate(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Input must carry milliseconds and a numeric zone offset after the seconds, matching the
     * pattern. A string that fails to parse yields 0, which the caller cannot tell apart from the
     * epoch itself.
     */
    public static long parseIsoTime(String iso){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date date = simpleDateFormat.parse(iso);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String formatDateTime(long timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Takes seconds rather than milliseconds; the value is multiplied by 1000 before formatting.
     */
    public static String formatDateTimeSeconds(long timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timestamp * 1000));
    }

    public static String formatDateMinute(long timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return simpleDateFormat.format(new Date( timestamp));
    }

    /**
     * Returns epoch seconds, not milliseconds, rounded down to the start of the current minute.
     * For example, 1000000125 has a remainder of 45 modulo 60, so it becomes 1000000080.
     */
    public static long currentMinuteTimestamp(){
        int time = (int) (System.currentTimeMillis() / 1000);
        time = time - time % 60;
        return time;
    }

    public static String isoToDate(String iso){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date date = simpleDateFormat.parse(iso);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean isWithinNinetyDays(String endTermStr) {
        boolean flag = false;
        try {
            // 90 days in milliseconds: 90 × 86,400,000 = 7,776,000,000.
            long limitTime =  7776000000L;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The end date is parsed as local midnight, so the difference runs from now to the
            // start of that day. An end date already past gives a negative difference and
            // therefore true, and an unparsable string leaves flag false.
            Date endDate = simpleDateFormat.parse(endTermStr);
            long endTime = endDate.getTime();
            long diff = endTime - System.currentTimeMillis();
            flag =  diff < limitTime;
        } catch (Exception e) {
        }
        return flag;
    }

    public static String isoToDateTime(String iso){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date date = simpleDateFormat.parse(iso);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 格式化duration 成 分:秒 格式
     *
     * @param duration
     * @return
     */
    public static String formatDuration(long duration) {
        String str = "";
        // duration / 1000 is long division, so the fraction is already dropped. For example,
        // 125,999 ms becomes 125 s, then 2 minutes and 5 seconds, printed as "2:05" with only the
        // seconds zero-padded.
        duration = (long) Math.floor(duration / 1000);
        Long minute = duration / 60;
        Long second = duration % 60;
        str = minute + ":" + String.format("%02d", second);
        return str;
    }
}
