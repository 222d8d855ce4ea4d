// Stand-in for the push SDK's clock: the device clock.
package com.dianping.base.push.pushservice.util;

import android.content.Context;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static long currentTimeMillis(Context context) {
        return System.currentTimeMillis();
    }

    /**
     * Seconds since the epoch.
     */
    public static long currentTime(Context context) {
        return currentTimeMillis(context) / 1000L;
    }
}
