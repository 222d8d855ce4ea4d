/*
 * Gives monotonic milliseconds from System.nanoTime; integer division drops the sub-millisecond
 * part, e.g. 2,500,000 ns gives 2.
 */
package com.sankuai.peripheral.util;

/**
 * 单调时钟，只用于计算时间差
 */
public class TimeUtils {
    private TimeUtils() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    /**
     * @return 基于 nanoTime 的毫秒数，不是墙上时间，只有差值有意义
     */
    public static long nowMillis() {
        return System.nanoTime() / (1000 * 1000);
    }
}
