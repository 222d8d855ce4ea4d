/*
 * Static logging helpers for the tunnel SDK. When StaticTunnel.isDebug is set, messages are echoed
 * to logcat. Warnings, formatted messages and exception traces go to Logan at level 3 under a
 * fixed tag, and uploadLogs asks Logan to send today's log.
 */
package com.sankuai.statictunnel.LogAndMonitor;

import android.util.Log;

import com.dianping.networklog.Logan;
import com.meituan.android.httpdns.Logger;
import com.sankuai.statictunnel.StaticTunnel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class STLog {

    private static final String TAG = "StaticTunnel";
    private static final String EXCEPTION_TAG = "StaticTunnelException";
    public static final char SEPARATOR = '|';
    private static final String[] TAGS = {TAG};
    private static final String[] EXCEPTION_TAGS = {EXCEPTION_TAG};


    public static void logInfo(String tag, String log) {
        if (StaticTunnel.isDebug()) {
            Log.i(tag, log);
        }
    }

    /**
     * Builds one string made of the tag line followed by the full stack trace and writes it to
     * Logan under the exception tag. It also prints the trace to standard error, whatever the
     * debug flag.
     */
    public static void logException(String tag, Exception e) {

        String str;
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println(tag);
        e.printStackTrace(printWriter);
        str = stringWriter.toString();
        Logan.w(str, 3, EXCEPTION_TAGS);
        e.printStackTrace();
    }

    public static void logWarn(String log) {
        if (StaticTunnel.isDebug()) {
            Log.i(TAG, log);
        }

        Logan.w(log, 3, TAGS);

    }

    /**
     * In debug mode this throws instead of logging; otherwise it joins tag and message with a
     * space and logs them as a warning.
     */
    public static void logError(String tag, String log) {
        if (StaticTunnel.isDebug()) {
            throw new RuntimeException(tag + ": " + log);
        }

        logFormatted(tag, log);
    }

    public static void uploadLogs() {
        String[] arr = new String[1];
        // The date is formatted in the device's default time zone, so the uploaded day is the
        // local calendar day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        arr[0] = simpleDateFormat.format(new Date());
        Logan.s(arr, StaticTunnel.getUnionId(), "");
    }

    public static void logFormatted(String tag, String log) {
        logWarn(String.format("%s %s", tag, log));
    }

    /**
     * Adapts the HttpDNS logger callback onto logWarn, prefixing each message with "httpDNS:".
     */
    public static class HttpDNSLog implements Logger {

        @Override
        public void log(String str) {
            logWarn("httpDNS:" + str);
        }
    }
}
