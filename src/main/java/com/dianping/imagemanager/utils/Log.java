package com.dianping.imagemanager.utils;

/**
 * The image manager's fallback log when no code-log bridge is installed.
 */
public class Log {
    private static final String DEFAULT_TAG = "DPImage";

    public static void e(String tag, String msg) {
        android.util.Log.e(tag != null ? tag : DEFAULT_TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag != null ? tag : DEFAULT_TAG, String.valueOf(msg));
    }
}
