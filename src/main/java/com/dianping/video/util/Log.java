/*
 * Gates every logging call behind one static switch, off by default, and forwards to
 * android.util.Log only when it is on.
 */
package com.dianping.video.util;

/**
 * 日志输出控制工具类
 */
public class Log {

    /**
     * Shared by all callers; setEnabled changes it process-wide.
     */
    private static boolean enabled = false;

    /**
     * When disabled, the call does nothing, but the message string has already been built by the
     * caller.
     */
    public static void debug(String tag, String msg) {
        if (enabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        if (enabled) {
            android.util.Log.e(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            android.util.Log.w(tag, msg);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Log.enabled = enabled;
    }
}
