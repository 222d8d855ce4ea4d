package com.meituan.epassport.base.utils;

import android.util.Log;

/**
 * Debug output of the account SDK.
 */
public class EpassportPrint {

    /**
     * Set from the host's debug mode at install; output is written only while it is true.
     */
    public static volatile boolean debug;

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, String message) {
        if (debug) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
