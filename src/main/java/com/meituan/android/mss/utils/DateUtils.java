/*
 * Produces the current time either as a GMT date string in HTTP style (day name, day, month, year,
 * time, then "GMT") or as epoch millis. Each comes from the device clock or from SntpClock, chosen
 * by the considerSntp flag.
 */
package com.meituan.android.mss.utils;

import com.meituan.android.time.SntpClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; Locale.US keeps
     * English day and month names on any device locale.
     */
    private static ThreadLocal<SimpleDateFormat> gmtFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        }
    };

    /** 本地时间（GMT时间）的 Date 字符串*/
    private static String formatLocalGmt() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = gmtFormat.get();
        // The zone is set on every call, so the output is GMT whatever the device zone is.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String gmtDate = format.format(calendar.getTime());
        MssLog.log("DateUtils", "current date GMT format : " + gmtDate);
        return gmtDate;
    }

    /**
     * GMT的 Date 字符串
     * @param considerSntp 是否取sntp校正后的时间
     * @return
     */
    public static String formatGmtDate(boolean considerSntp) {
        // The flag only chooses the time source; both paths use the same pattern.
        if (considerSntp) {
            return formatSntpGmt();
        } else {
            return formatLocalGmt();
        }
    }

    /**
     * currentTimeMillis
     * @param considerSntp
     * @return
     */
    public static long currentMillis(boolean considerSntp) {
        if (considerSntp) {
            return SntpClock.currentTimeMillis();
        } else {
            return System.currentTimeMillis();
        }
    }

    /** 校正后GMT的 Date 字符串*/
    private static String formatSntpGmt() {
        long time = SntpClock.currentTimeMillis();

        SimpleDateFormat format = gmtFormat.get();
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String gmtDate = format.format(new Date(time));

        MssLog.log("DateUtils", "current sntp date GMT format : " + gmtDate);
        return gmtDate;
    }
}
