// Stand-in for the network time (SNTP) clock: no time server is reached; the clock is the device clock plus the last known offset.
package com.meituan.android.time;

import android.content.Context;

public final class SntpClock {

    // server time minus device time, as learned by the last sync
    private static volatile long offsetMillis;

    private SntpClock() {
    }

    /**
     * The current time in milliseconds, corrected by the offset of the last sync.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /**
     * Starts a time sync. Without a reachable time server the offset stays as it is.
     */
    public static void syncTime(Context context) {
    }
}
