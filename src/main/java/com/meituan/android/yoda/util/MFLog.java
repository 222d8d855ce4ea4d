/*
 * Writes messages to the Android log at error priority with "yoda_" prefixed to each tag, but only
 * after enable() sets the debug flag; until then every method prints nothing.
 */
package com.meituan.android.yoda.util;

import android.util.Log;

/**
 * Encapsulation of log.
 */
public final class MFLog {

    private static final String TAG_PREFIX = "yoda_";

    private static boolean enabled = true;
    private static boolean debugEnabled = false;

    public static void logIfEnabled(String tag, String msg) {
        if (!enabled) {
            return;
        }

        if (isDebugEnabled()) {
            // Error priority is used even for ordinary messages.
            Log.println(Log.ERROR, TAG_PREFIX + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.println(Log.ERROR, TAG_PREFIX + tag, msg);
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logSilently(String tag, String msg) {
        if (isDebugEnabled()) {
        }

    }

    public static void enable() {
        debugEnabled = true;
    }
}
