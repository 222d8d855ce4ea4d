package com.meituan.android.yoda.monitor.log;

import android.util.Log;

/**
 * The verification SDK's log: each line goes to the device log under its tag. The upload flag
 * marks lines meant for the log upload as well; they are kept at info level, the rest at debug.
 */
public final class LogTracker {

    private LogTracker() {
    }

    public static void log(String tag, String message, boolean upload) {
        if (upload) {
            Log.i(tag, message);
        } else {
            Log.d(tag, message);
        }
    }

    public static void trace(String tag, String message, boolean upload) {
        log(tag, message, upload);
    }

    public static void c(String tag, String message, boolean upload) {
        log(tag, message, upload);
    }
}
