// Stand-in for the locating SDK's debug log: lines and caught errors go to the platform log under one tag.
package com.meituan.android.common.locate.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "Locate";

    private LogUtils() {
    }

    public static boolean isLogEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void a(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void log(Class<?> source, Throwable t) {
        Log.w(TAG, source == null ? "" : source.getSimpleName(), t);
    }

    public static void logData(String msg, Object data) {
        Log.d(TAG, msg + " " + data);
    }
}
