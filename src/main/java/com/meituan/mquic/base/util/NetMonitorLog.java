/*
 * Writes diagnostic lines to both the Android log and Logan. Every public entry point funnels into
 * logDebug, which sends the raw text to Log.d and a copy with a thread prefix to Logan. A
 * throwable is first turned into stack-trace text and appended to the message, so callers can log
 * an exception with or without a tag.
 */
package com.meituan.mquic.base.util;

import android.util.Log;

import com.dianping.networklog.Logan;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log util
 **/
public class NetMonitorLog {
    public NetMonitorLog() {
    }

    private static String logTag = "NetMonitor";

    /**
     * Log type passed on every Logan.w call.
     */
    private static final int loganType = 44;

    /**
     * Returns the printed stack trace, or an empty string if the throwable is null or if printing
     * throws; the writer is closed in every case.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            tr.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } catch (Throwable th) {
        }
        finally {
            pw.close();
        }

        return "";
    }

    public static void logDebug(String tag, String log) {
            Log.d(tag, log);
            // Only the Logan copy gets the thread prefix: tag NetMonitor and text x on thread 12
            // give "NetMonitor [tid: 12] --> x".
            Logan.w(String.format("%s %s", tag, formatMessage(log)), loganType);
    }

    public static void logWithThrowable(String tag, String msg, Throwable tr) {
        StringBuffer sb = new StringBuffer();

        boolean hasLogString = false;

        if (isNotEmpty(msg)) {
            sb.append(msg);
            hasLogString = true;
        }

        String str = getStackTraceString(tr);
        if (isNotEmpty(str)) {
            // The tab goes in only when both message and trace are present; if both are empty, an
            // empty line is still logged.
            if (hasLogString) {
                sb.append("\t");
            }
            sb.append(str);
        }
        logDebug(tag, sb.toString());
    }

    private static String formatMessage(String log) {
        String threadName = "tid: " + Thread.currentThread().getId();
        return '[' + threadName + ']' + " --> " + log;
    }

    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    private static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static void log(String log) {
        logDebug(logTag, log);
    }

    public static void logThrowableWithTag(String logTag, Throwable e) {
        logWithThrowable(logTag, "", e);
    }

    public static void logThrowable(Throwable e) {
        logThrowableWithTag(logTag, e);
    }

}
