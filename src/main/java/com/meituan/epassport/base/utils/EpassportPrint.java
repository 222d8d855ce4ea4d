package com.meituan.epassport.base.utils;

import android.util.Log;

/**
 * Debug output of the account SDK.
 */
public class EpassportPrint {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
