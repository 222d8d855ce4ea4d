package com.sankuai.meituan.mapfoundation.logcenter;

import android.util.Log;

/** The map foundation's log: each line goes to the system log under one tag, at its level. */
public final class LogCenter {
    private static final String TAG = "MapFoundation";

    private LogCenter() {
    }

    public static void log(String msg) {
        log(Log.INFO, msg);
    }

    public static void logError(String msg) {
        log(Log.ERROR, msg);
    }

    /** level: a {@link Log} priority (6 is an error). */
    public static void log(int level, String msg) {
        Log.println(level, TAG, String.valueOf(msg));
    }
}
