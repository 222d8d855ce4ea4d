// Stand-in for the logging SDK's clock: the device clock in milliseconds, today's date and the start of today.
package com.dianping.networklog.util;

public final class LoganTimeUtils {
    private LoganTimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Today's date as the log files name their day ("yyyy-MM-dd").
     */
    public static String getTodayDate() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    /**
     * The start of today (local midnight) in milliseconds.
     */
    public static long getTodayStart() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
