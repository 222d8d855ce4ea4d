package com.meituan.android.mrn.utils;

import android.util.Log;

/**
 * MRN error and message reporting; entries go to the Logan log.
 */
public class BabelUtil {

    public static void logError(String tag, Throwable exception) {
        LoganUtil.reportLog(Log.ERROR, tag, exception == null ? null : exception.getMessage(), exception);
    }

    public static void logMessage(String tag, String message) {
        LoganUtil.reportLog(Log.INFO, tag, message, null);
    }
}
