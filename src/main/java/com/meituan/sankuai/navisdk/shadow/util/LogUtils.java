package com.meituan.sankuai.navisdk.shadow.util;

import android.util.Log;

/**
 * Logcat output for the navigation shell, and the call-site prefix its Logan lines carry.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * The message prefixed with the calling class, method and line, e.g.
     * "[MtNaviManager.initConfig:120] msg".
     */
    public static String build(String msg, StackTraceElement caller) {
        if (caller == null) {
            return msg;
        }
        String className = caller.getClassName();
        int dot = className.lastIndexOf('.');
        if (dot >= 0) {
            className = className.substring(dot + 1);
        }
        return "[" + className + "." + caller.getMethodName() + ":" + caller.getLineNumber() + "] " + msg;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
