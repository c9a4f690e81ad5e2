/*
 * Loan-period helpers. Unit codes (1 for days, 2 for months, anything else for years) drive the
 * unit label and the expiry time or date, counted from now. The remaining helpers turn an expiry
 * timestamp into a countdown label or a soon-to-expire check, or set a status text and colour on a
 * TextView.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.app.mixpay.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * Any unit other than 1 or 2, including 0 or a negative value, is labelled as a year.
     */
    public static String getUnitName(int unit, Context mContext) {
        Resources res = mContext.getResources();
        String str = res.getString(R.string.Year);
        if (unit == 1) {
            str = res.getString(R.string.Day);
        } else if (unit == 2) {
            str = res.getString(R.string.Month);
        }
        return str;
    }

    /**
     * Days add fixed 24-hour steps to the current millis. Months and years go through
     * Calendar.add, which clamps the day of the month, e.g. the 31st plus one month gives the last
     * day of a 30-day month.
     */
    public static long getExpireTime(int unit, int duration) {
        long timeStamp = 0;
        if (unit == 1){
            timeStamp = System.currentTimeMillis() + duration * 24 * 3600 * 1000L;
        }
        else if (unit == 2){
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, duration);
            timeStamp = c.getTime().getTime();
        }else{
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, duration);
            timeStamp = c.getTime().getTime();
        }
        return timeStamp;
    }

    /**
     * Same arithmetic as getExpireTime, formatted as yyyy-MM-dd in the default time zone.
     */
    public static String getExpireDate(int unit, int duration){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = "";
        if (unit == 1){
            date = sdf.format(new Date(System.currentTimeMillis() + duration * 24 * 3600 * 1000L));
        }
        else if (unit == 2){
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, duration);

            date = sdf.format(c.getTime());
        }else{
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, duration);

            date = sdf.format(c.getTime());
        }
        return date;
    }

    /**
     * True only when the timestamp lies strictly between now and three days ahead; a past
     * timestamp, or one exactly three days away, gives false.
     */
    public static boolean isExpiringSoon(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = timestamp - now;
        long limit = 24 * 3600 * 1000L * 3;
        return diff > 0 && diff - limit < 0;
    }

    /**
     * Blank unless the timestamp is in the future and less than seven days away. More than two
     * days shows the truncated day count, e.g. 5.6 days gives "5" plus Days. More than one day
     * shows One_day, and up to one day shows "24H", with 内 appended for Chinese.
     */
    public static String getRemainingTimeText(long timestamp, Context context) {
        String result = "";
        long now = System.currentTimeMillis();
        long diff = timestamp - now;
        long week = 24 * 3600 * 1000L * 7;
        if (diff <= 0 || week - diff <= 0) {
            return result;
        }

        week = 24 * 3600 * 1000L * 2;
        if (diff > week) {
            result = diff / (24 * 3600 * 1000L) + context.getString(R.string.Days);
        } else {
            long day = 24 * 3600 * 1000L;
            if (diff > day) {
                result = context.getString(R.string.One_day);
            } else {
                String lang = "";
                if (LocaleUtils.isChinese(context)) {
                    lang = "内";
                }
                result = "24H" + lang;
            }
        }

        return result;
    }

    /**
     * Status codes 0 to 5 each set a text and a colour, and codes 2, 4 and 5 use literal ARGB
     * colours. Any other code leaves the view unchanged.
     */
    public static void setStatus(TextView ex_status, int status, Context mContext) {
        Resources r = mContext.getResources();
        if (status == 0) {
            ex_status.setTextColor(r.getColor(R.color.text_color_ly));
            ex_status.setText(r.getString(R.string.Has_loaned));
        } else if (status == 1) {
            ex_status.setTextColor(r.getColor(R.color.text_color_ly));
            ex_status.setText(r.getString(R.string.Paid_up));
        } else if (status == 2) {
            ex_status.setTextColor(0xff1d395f);
            ex_status.setText(r.getString(R.string.Order_repay));
        } else if (status == 3) {
            ex_status.setTextColor(r.getColor(R.color.text_color_ly));
            ex_status.setText(r.getString(R.string.Order_market));
        }else if (status == 4) {
            ex_status.setTextColor(0xfffa5452);
            ex_status.setText(r.getString(R.string.Close_alert));
        } else if (status == 5) {
            ex_status.setTextColor(0xfffa5452);
            ex_status.setText(r.getString(R.string.Over_due));
        }
    }

    /**
     * Same strict window as isExpiringSoon, but seven days wide.
     */
    public static boolean isWithinWeek(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = timestamp - now;
        long limit = 24 * 3600 * 1000L * 7;
        return diff > 0 && diff - limit < 0;
    }

    /**
     * Outside the seven-day window, the expiry date is shown as yyyy-MM-dd. Inside it, under one
     * day shows "24H", under two days shows After_one_day, and anything longer shows whole days
     * plus After_days. The boundaries differ from getRemainingTimeText: exactly one day left shows
     * After_one_day here but "24H" there.
     */
    public static String formatRemainingTime(long timestamp, Context mContext) {
        String result = "";
        long now = System.currentTimeMillis();
        long diff = timestamp - now;
        long day = 24 * 3600 * 1000L;
        long week = 24 * 3600 * 1000L * 7;
        if (diff <= 0 || week - diff <= 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date day_d = new Date(timestamp);
            result = sdf.format(day_d);
            return result;
        }

        if (diff < day) {
            String lang = "";
            if (LocaleUtils.isChinese(mContext)) {
                lang = "内";
            }
            result = "24H" + lang;
        } else if (diff < 2 * day) {
            result =  mContext.getString(R.string.After_one_day);
        } else {
            result = diff / day + mContext.getString(R.string.After_days);
        }

        return result;
    }

}
