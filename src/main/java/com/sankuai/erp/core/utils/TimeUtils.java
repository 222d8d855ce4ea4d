/*
 * Gives monotonic milliseconds from nanoTime, suited to durations but not to wall-clock time.
 */
package com.sankuai.erp.core.utils;

public class TimeUtils {
    public static long nowMillis() {
        return System.nanoTime() / (1000 * 1000);
    }
}
