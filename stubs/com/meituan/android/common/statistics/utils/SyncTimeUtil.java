// Stand-in for the statistics SDK's server-time sync: there is no statistics server here to sync with, so the time is never synced and the current time is the device's.
package com.meituan.android.common.statistics.utils;

public final class SyncTimeUtil {

    private SyncTimeUtil() {
    }

    public static boolean isSynced() {
        return false;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
