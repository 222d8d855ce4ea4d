// Stand-in for the logging SDK's clock: the device clock in milliseconds, today's date and its start, a date's start.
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

    /**
     * The start of the day a "yyyy-MM-dd" date names, in milliseconds; -1 for a date that does
     * not parse.
     */
    public static long parseDate(String date) {
        if (date == null) {
            return -1;
        }
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            format.setLenient(false);
            return format.parse(date).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }
}
