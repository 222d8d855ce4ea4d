/*
 * Internal diagnostic logger for the logging code itself. It writes to Android's Log at info or
 * error level only when the app context reports a debuggable build. Before NovaCodeLog.init, the
 * context passed along is null.
 */
package com.dianping.codelog.Utils;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;

public class LogLog {
    public static void logInfo(String clazz, String content) {
        if (AppUtils.isDebuggable(NovaCodeLog.getAppContext())) {
            Log.i(clazz, content);
        }
    }

    public static void logInfoWithThrowable(String clazz, String content, Throwable throwable) {
        if (AppUtils.isDebuggable(NovaCodeLog.getAppContext())) {
            // The throwable is passed on so Log prints its stack trace after the message.
            Log.i(clazz, content, throwable);
        }
    }

    public static void logError(String clazz, String content) {
        if (AppUtils.isDebuggable(NovaCodeLog.getAppContext())) {
            Log.e(clazz, content);
        }
    }
}
