package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.util.Log;

/**
 * The map SDK's log helper: writes to android.util.Log under the map's tag.
 */
public class LogUtil {
    private static final String TAG = "MTMap";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * A debug line (bitmap building steps and the like).
     */
    public static void a(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * A call through the map SDK's reported API surface.
     */
    public static void logApi(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logStackTrace(String trace) {
        Log.w(TAG, String.valueOf(trace));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void b(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void o(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
