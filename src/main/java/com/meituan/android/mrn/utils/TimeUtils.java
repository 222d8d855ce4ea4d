package com.meituan.android.mrn.utils;

/**
 * 时间相关工具类
 */

public class TimeUtils {

    /**
     * MILLIS_PER_DAY = 24 * 60 * 60 * 1000
     */
    public static final long MILLIS_PER_DAY = 86400000L;

    /**
     * 比较两个时间是不是在同一天
     *
     * @param timeIntervalA A 时间戳
     * @param timeIntervalB B 时间戳
     * @return true 为两个时间戳位于同一天，否则为 false
     */
    public static boolean isSameDay(long timeIntervalA, long timeIntervalB) {
        // Days are counted from the epoch in UTC, not local time. Two times on the same local
        // calendar day can therefore compare as different days.
        return (timeIntervalB / MILLIS_PER_DAY == timeIntervalA / MILLIS_PER_DAY);
    }

    /**
     * 判断某个时间是否为今天
     *
     * @param compareTimeInterval 要比较的时间戳
     * @return true 为某个时间为今天，否则为 false
     */
    public static boolean isToday(long compareTimeInterval) {
        return isSameDay(compareTimeInterval, System.currentTimeMillis());
    }
}
