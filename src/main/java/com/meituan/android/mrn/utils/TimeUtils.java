package com.meituan.android.mrn.utils;

import java.util.TimeZone;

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
        // Days are counted from the epoch in the device's local time zone.
        TimeZone timeZone = TimeZone.getDefault();
        long localA = timeIntervalA + timeZone.getOffset(timeIntervalA);
        long localB = timeIntervalB + timeZone.getOffset(timeIntervalB);
        return (localB / MILLIS_PER_DAY == localA / MILLIS_PER_DAY);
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
