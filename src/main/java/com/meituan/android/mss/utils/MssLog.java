/*
 * Routes SDK log output. logMessage and logError always write to Logan at level 3 under the "MSS"
 * tag. Logcat output and toasts appear only when the static debugEnabled flag is set, and it is
 * off by default.
 */
package com.meituan.android.mss.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dianping.networklog.Logan;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MssLog {
    private static final String LOG_TAG = "MSS";
    private static final String LOG_TAGS[] = {LOG_TAG};
    private static boolean debugEnabled;

    @Deprecated
    public static void showToast(String tag, String content, Context context) {
        if (debugEnabled) {
            Toast.makeText(context, tag + " : " + content, Toast.LENGTH_LONG).show();
        }
    }

    public static void logDebug(String tag, String content) {
        if (debugEnabled) {
            Log.d(LOG_TAG + "_debug", String.format("%s %s", tag, content));
        }
    }

    public static void logError(String tag, Throwable th) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        pw.println(tag);
        // The stack trace goes to Logan and is also printed to stderr, whether or not debugEnabled
        // is set.
        th.printStackTrace(pw);
        String errStr = stringWriter.toString();
        Logan.w(errStr, 3, LOG_TAGS);
        th.printStackTrace();
    }

    public static void logMessage(String tag, String content) {
        if (debugEnabled) {
            Log.d(LOG_TAG, String.format("%s %s", tag, content));
        }
        // The Logan line reads "MSS_<tag> <content>", for example "MSS_UploadManager upload with
        // retrofit".
        Logan.w(String.format("%s_%s %s", LOG_TAG, tag, content), 3, LOG_TAGS);
    }

    @Deprecated
    public static void log(String tag, String content) {
        logMessage(tag, content);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enable) {
        MssLog.debugEnabled = enable;
    }
}
