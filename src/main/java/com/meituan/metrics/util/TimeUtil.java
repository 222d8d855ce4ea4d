package com.meituan.metrics.util;

import android.os.SystemClock;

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
}
