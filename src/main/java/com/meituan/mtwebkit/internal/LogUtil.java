package com.meituan.mtwebkit.internal;

import android.util.Log;

/**
 * The WebView SDK's log: one debug line per call, under the caller's tag.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * One warning line, with the throwable's stack when there is one.
     */
    public static void logThrowable(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
