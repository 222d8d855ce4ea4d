package com.meituan.android.yoda.monitor.report;

import android.util.Log;

import com.google.gson.JsonObject;

/**
 * The verification SDK's metric reports (an event, its code, its duration and tags): written to
 * the device log, where the app's log collection picks them up.
 */
public final class CatMonitorUtil {
    private static final String TAG = "YodaMonitor";

    private CatMonitorUtil() {
    }

    public static void report(String command, int code, long durationMillis, JsonObject tags) {
        Log.i(TAG, command + " code=" + code + " duration=" + durationMillis + " tags=" + tags);
    }
}
