/*
 * Thin wrappers over android.util.Log that put "Pike-" before each tag; d, log, warn and e write
 * at the debug, info, warning and error levels.
 */
package com.dianping.sdk.pike;

import android.util.Log;

/**
 * The Pike SDK's logger.
 */
public class PikeLogger {

    public static void d(String tag, String message) {
        Log.d("Pike-" + tag, message);
    }

    public static void log(String tag, String message) {
        Log.i("Pike-" + tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w("Pike-" + tag, message);
    }

    /**
     * Only formats the throwable's stack trace as text and logs nothing.
     */
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e("Pike-" + tag, message, throwable);
    }
}
