/*
 * Converts between System.nanoTime readings and epoch milliseconds using one offset fixed when the
 * class loads.
 */
package com.meituan.msc.util.perf;

public class PerfTimeUtil {
    public static final int NANOS_PER_MILLI = 1000000;

    /**
     * Example: nanoTime 2,000,000,000 and wall clock 7,000 at load give an offset of 5,000.
     * toNanoTime loses anything below a millisecond.
     */
    private final static long BASE_OFFSET_MS = System.currentTimeMillis() - (System.nanoTime() / NANOS_PER_MILLI);

    public static long toEpochMillis(long nanoTime) {
        return BASE_OFFSET_MS + (nanoTime / NANOS_PER_MILLI);
    }

    public static long toNanoTime(long epochMillis) {
        return (epochMillis - BASE_OFFSET_MS) * NANOS_PER_MILLI;
    }
}
