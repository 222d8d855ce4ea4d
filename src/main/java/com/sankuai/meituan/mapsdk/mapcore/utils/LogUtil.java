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

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void f(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void l(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** An event of the map with its values, to the log. */
    public static void logEvent(String event, java.util.Map<String, Object> values) {
        Log.i(TAG, event + " " + values);
    }

    public static void reportEvent(String event, java.util.Map<String, Object> values) {
        logEvent(event, values);
    }

    /** A metric of the map (its name and tags), to the log. */
    public static void metric(String name, java.util.Map<String, Object> tags) {
        Log.d(TAG, "metric " + name + (tags != null ? " " + tags : ""));
    }
}
