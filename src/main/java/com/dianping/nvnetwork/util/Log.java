package com.dianping.nvnetwork.util;

/**
 * The network SDK's debug log: tagged lines go to Android's log.
 */
public class Log {

    private static final String TAG = "nvnetwork";

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void log(String message) {
        android.util.Log.i(TAG, message);
    }
}
