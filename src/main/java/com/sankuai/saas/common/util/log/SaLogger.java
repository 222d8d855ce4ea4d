/*
 * Thin wrappers over android.util.Log for debug, info, warn and error, each with a throwable
 * variant. Every method first checks SaContext.isBeta() and writes nothing when it returns false.
 * Exceptions that SafeHandler and SafeHandlerProxy log through here are therefore silent in that
 * case too.
 */
package com.sankuai.saas.common.util.log;

import android.util.Log;

import com.sankuai.saas.common.util.SaContext;

public final class SaLogger {

    public static void debug(String tag, String msg) {
        if (SaContext.isBeta()) {
            Log.d(tag, msg);
        }
    }

    public static void debugWithThrowable(String tag, String msg, Throwable throwable) {
        if (SaContext.isBeta()) {
            Log.d(tag, msg, throwable);
        }
    }

    public static void info(String tag, String msg) {
        if (SaContext.isBeta()) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (SaContext.isBeta()) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (SaContext.isBeta()) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void warn(String tag, String msg) {
        if (SaContext.isBeta()) {
            Log.w(tag, msg);
        }
    }

    public static void warnWithThrowable(String tag, String msg, Throwable throwable) {
        if (SaContext.isBeta()) {
            Log.w(tag, msg, throwable);
        }
    }
}
