package com.meituan.met.mercury.load.utils;

import android.util.Log;

/**
 * Writes the delivery loader's log entries to the device log.
 */
public final class DDLogger {

    private static final String TAG = "DDLoader";

    private DDLogger() {
    }

    public static void log(DDLog log) {
        if (log != null) {
            Log.i(TAG, log.toString());
        }
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
