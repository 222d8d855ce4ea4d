/*
 * Thin wrappers that send log messages at each level to MLog under the fixed tag "network",
 * passing format and args through unchanged.
 */
package com.sankuai.xm.network;

import com.sankuai.xm.log.MLog;

public class NetLogUtil {

    private static final String TAG = "network";

    public static void logInfo(String format, Object... args) {
        MLog.info(TAG, format, args);
    }

    public static void logWarn(String format, Object... args) {
        MLog.warn(TAG, format, args);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void logThrowable(Throwable tr) {
        MLog.exception(TAG, tr);
    }

    public static void logError(Throwable tr, String format, Object... args) {
        MLog.error(TAG, tr, format, args);
    }

    public static void logDebug(String format, Object... args) {
        MLog.debug(TAG, format, args);
    }

    public static void logPrint(String format, Object... args) {
        MLog.print(TAG, format, args);
    }
}
