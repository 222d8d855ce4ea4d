/*
 * Static logging front end. Each message method goes through log, which drops an empty tag or
 * message, then passes the line to the installed ILog or, with none, to logcat. Logcat output
 * happens only while debugEnabled is true. The logger and the flag are shared static state set by
 * setLogger and setDebugEnabled, and both take effect on the next call. Throwables go straight to
 * the ILog when one is set. Otherwise their stack trace is logged at error level, so it stays
 * silent unless debug is on.
 */
package com.meituan.banma.matrix.wifi.log;

import android.text.TextUtils;
import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class MatrixLog {

    private static boolean debugEnabled = false;
    private static ILog logger;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setLogger(ILog iLogger) {
        logger = iLogger;
    }

    public static void logDebug(String tag, Object msg) {
        if (!TextUtils.isEmpty(tag) && msg != null) {
            log(Log.DEBUG, tag, msg.toString());
        }
    }

    public static void logDebugWithPrefix(String tag, String engTips, Object msg) {
        if (!TextUtils.isEmpty(tag) && msg != null) {
            // Plain string concatenation, so a null engTips prints as the text "null" ahead of the
            // message.
            log(Log.DEBUG, tag, engTips + msg.toString());
        }
    }

    public static void logError(String tag, Object msg) {
        if (!TextUtils.isEmpty(tag) && msg != null) {
            log(Log.ERROR, tag, msg.toString());
        }
    }

    public static void logThrowable(String tag, Throwable throwable) {
        if (logger == null) {
            // Goes through the normal log path, so with no logger the stack trace reaches logcat
            // only when debugEnabled is true.
            logError(tag, Log.getStackTraceString(throwable));
        } else {
            logger.logThrowable(tag, throwable);
        }
    }

    // 有外部日志系统时交给外部处理，否则仅在调试开启时输出到logcat
    private static void log(final int level, final String tag, final String msg) {
        // Also catches the empty string that logJoined produces when every part was null or empty.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            return;
        }
        if (logger == null) {
            printToLogcat(level, tag, msg);
        } else {
            logger.logMessage(level, tag, msg);
        }
    }

    private static void printToLogcat(int priority, String tag, String msg) {
        if (debugEnabled) {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * Concatenates the parts with no separator and skips null or empty ones. For example,
     * debug(tag, "a", null, "b") logs "ab".
     */
    private static void logJoined(int priority, String tag, String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            if (!TextUtils.isEmpty(msg)) {
                sb.append(msg);
            }
        }
        log(priority, tag, sb.toString());
    }

    public static void debug(String tag, String... msgs) {
        logJoined(Log.DEBUG, tag, msgs);
    }

    public static void error(String tag, String... msgs) {
        logJoined(Log.ERROR, tag, msgs);
    }

    public static void info(String tag, String... msgs) {
        logJoined(Log.INFO, tag, msgs);
    }

    public static void verbose(String tag, String... msgs) {
        logJoined(Log.VERBOSE, tag, msgs);
    }

    public static void warn(String tag, String... msgs) {
        logJoined(Log.WARN, tag, msgs);
    }
}
