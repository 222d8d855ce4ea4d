// Stand-in for the logging SDK's file clock: the device clock, the start of today and today's log file name.
package com.dianping.networklog.util;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getDayStartTime() {
        return LoganTimeUtils.getTodayStart();
    }

    /**
     * Today's log file name, its date ("yyyy-MM-dd").
     */
    public static String getCurrentFileName() {
        return LoganTimeUtils.getTodayDate();
    }
}
