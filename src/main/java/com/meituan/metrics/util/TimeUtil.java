package com.meituan.metrics.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clocks for measuring spans: time since boot, which no clock change moves.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Milliseconds since boot, including deep sleep.
     */
    public static long elapsedTimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Time since boot (as {@link #elapsedTimeMillis}) at which this process started.
     */
    public static long processStartElapsedTimeMillis() {
        return android.os.Process.getStartElapsedRealtime();
    }

    /**
     * Wall-clock milliseconds. No time server is asked here, so this is the device clock.
     */
    public static long currentTimeMillisSNTP() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds of today's local midnight.
     */
    public static long getDayStartMillis() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillisSNTP());
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Wall-clock milliseconds.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * A wall-clock time as a readable local date and time, to the millisecond.
     */
    public static String formatTimeStamp(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Today's date on the device's clock, as the traffic traces key their daily data.
     */
    /** A time (milliseconds since the epoch) as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    public static String currentSysDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The dates (yyyy-MM-dd) from one date to another, both included; empty if either is not such a
     * date or the first comes after the second.
     */
    public static java.util.List<String> getDatesBetween(String from, String to) {
        java.util.List<String> dates = new java.util.ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTime(format.parse(from));
            Date last = format.parse(to);
            while (!day.getTime().after(last)) {
                dates.add(format.format(day.getTime()));
                day.add(java.util.Calendar.DATE, 1);
            }
        } catch (java.text.ParseException | NullPointerException e) {
            dates.clear();
        }
        return dates;
    }
}
