/*
 * Writes to the Android log at warning, info or error level. logThrowable, log and logException
 * write under the kit's tag, built by LogTagUtils from the caller's tag or fixed, while i and
 * error keep the caller's tag.
 */
package com.dianping.nvtunnelkit.logger;

import android.util.Log;

/**
 * The tunnel kit's log, under the kit's tag.
 */
public class Logger {

    public static void logThrowable(String tag, Throwable e) {
        Log.w(LogTagUtils.buildTag(tag), e);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, Throwable e) {
        // The exception's string form serves as the message.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void log(String tag, String message) {
        Log.i(LogTagUtils.buildTag(tag), message);
    }

    public static void logException(Throwable e) {
        Log.w(LogTagUtils.TAG, e);
    }
}
