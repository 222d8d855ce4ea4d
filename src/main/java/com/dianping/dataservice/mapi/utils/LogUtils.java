/*
 * Logs request lifecycle events and general messages under the MAPI-SDK tag. logRequestStart
 * stores a start time per reqId in a shared concurrent map. logRequestAttempt reads that time to
 * show the milliseconds elapsed since the start, and logRequestEnd reads it and then removes it.
 * When a start was never recorded, the current time is used instead, so the elapsed time shows as
 * about zero. The level helpers can also write the message to Logan. logError appends the stack
 * trace and sends the message to NovaCodeLog as well. Both format helpers share one DecimalFormat
 * under a lock.
 */
package com.dianping.dataservice.mapi.utils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.Request;
import com.dianping.util.Log;
import com.dianping.util.exception.ExceptionUtil;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class LogUtils {

    private static final String TAG = "MAPI-SDK";
    /**
     * DecimalFormat is not thread-safe, hence the synchronized blocks; "#.##" keeps at most two
     * fraction digits, so 3.14159 gives "3.14" and 2.0 gives "2".
     */
    private static final DecimalFormat FORMATTER = new DecimalFormat("#.##");
    /**
     * Entries are removed only by logRequestEnd, so a reqId that never reaches the end log keeps
     * its entry.
     */
    private static final ConcurrentHashMap<String, Long> requestStartTimes = new ConcurrentHashMap<>();

    public static void logRequestEnd(final String msg, final Request nvRequest) {
        String reqId = nvRequest.reqId();

        long now = System.currentTimeMillis();
        ConcurrentHashMap<String, Long> concurrentHashMap = LogUtils.requestStartTimes;
        Long l = concurrentHashMap.get(reqId);
        // With no stored start, now is used and the logged total is near 0ms.
        Long temp = l == null ? Long.valueOf(now) : l;
        long duration = System.currentTimeMillis() - temp;
        Thread currentThread = Thread.currentThread();
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(duration);
        Log.info(TAG, String.format(Locale.getDefault(), "(%s)[%s][总用时 %sms] 请求结束(%s) : %s", reqId, currentThread.getName(), sb.toString(), msg, nvRequest.url()));

        // Removing after logging keeps a later request with the same reqId from reading this start
        // time.
        concurrentHashMap.remove(reqId);
    }

    public static void logRequestStart(final String msg, final Request nvRequest) {
        long startTime = System.currentTimeMillis();
        String reqId = nvRequest.reqId();
        requestStartTimes.put(reqId, startTime);

        Thread currentThread = Thread.currentThread();
        Log.info(TAG, String.format(Locale.getDefault(), "(%s)[%s] 请求开始(%s) : %s", reqId, currentThread.getName(), msg, nvRequest.url()));
    }

    /**
     * Logs two figures: milliseconds since logRequestStart for this reqId, and startNanoTime
     * passed through formatDuration.
     */
    public static void logRequestAttempt(final String msg, final Request nvRequest, long startNanoTime) {
        String reqId = nvRequest.reqId();

        long now = System.currentTimeMillis();
        ConcurrentHashMap<String, Long> concurrentHashMap = LogUtils.requestStartTimes;
        Long l = concurrentHashMap.get(reqId);
        Long temp = l == null ? Long.valueOf(now) : l;
        long duration = System.currentTimeMillis() - temp;

        Thread currentThread = Thread.currentThread();
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(duration);
        Log.info(TAG, String.format(Locale.getDefault(), "(%s)[%s][->%sms][+%sms] %s : %s", reqId, currentThread.getName(), sb.toString(), formatDuration(startNanoTime), msg, nvRequest.url()));
    }

    public static void logDebug(final String msg, final boolean uploadLog) {
        Log.debug(TAG, msg);
        if (uploadLog) {
            // Also uploaded through Logan, tagged with TAG.
            Logan.w(msg, 3, new String[]{TAG});
        }
    }

    public static void logError(final String tag, final String msg, final Throwable e, final boolean uploadLog) {
        // The stack trace follows a blank line. The text is logged locally under TAG, reported to
        // NovaCodeLog under the caller's tag with DefaultMApiService as the class, and uploaded
        // with both tags.
        String newMsg = msg + "\n\n" + ExceptionUtil.getStackTrace(e);
        Log.error(TAG, newMsg);
        NovaCodeLog.logErrorWithTag(DefaultMApiService.class, tag, newMsg);
        if (uploadLog) {
            Logan.w(newMsg, 3, new String[]{TAG, tag});
        }
    }

    public static void logException(final String tag, final Exception e) {
        // Always uploads, with an empty message, so the output is just the stack trace.
        logError(tag, "", e, true);
    }

    public static void logInfo(final String msg, final boolean uploadLog) {
        Log.info(TAG, msg);
        if (uploadLog) {
            Logan.w(msg, 3, new String[]{TAG});
        }
    }

    public static void logWarning(final String msg, final boolean uploadLog) {
        Log.warn(TAG, msg);
        if (uploadLog) {
            Logan.w(msg, 3, new String[]{TAG});
        }
    }

    private LogUtils() {
    }


    public static String formatFloat(float value) {
        synchronized (FORMATTER) {
            return FORMATTER.format(value);
        }
    }

    // Nanoseconds to milliseconds
    public static String formatDuration(long start) {
        synchronized (FORMATTER) {
            // The argument is divided by one million, so 2500000 formats as "2.5".
            return FORMATTER.format(start / 1E06);
        }
    }

}
