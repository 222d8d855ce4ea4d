// Stand-in for the logging SDK's clock: the device clock in milliseconds, and the start of today.
package com.dianping.networklog.util;

public final class LoganTimeUtils {
    private LoganTimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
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
