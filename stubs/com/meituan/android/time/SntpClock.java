// Stand-in for the platform's network-time clock: the device clock plus the last known offset to
// network time (0 until an offset is set; no time server is asked here).
package com.meituan.android.time;

public final class SntpClock {
    private static volatile long offset;

    private SntpClock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static void setOffset(long offsetMillis) {
        offset = offsetMillis;
    }
}
