// Stand-in for the metrics-reporting SDK (its collector server is not reachable here): keeps the config; nothing is uploaded.
package com.meituan.android.common.babel;

import android.content.Context;

import com.meituan.android.common.kitefly.Log;

import java.util.List;

public final class Babel {

    private static volatile BabelConfig sConfig;

    private Babel() {
    }

    public static void init(Context context, BabelConfig config) {
        sConfig = config;
    }

    public static BabelConfig getConfig() {
        return sConfig;
    }

    public static boolean isInitialized() {
        return sConfig != null;
    }

    // Entries are written to logcat only; there is no collector to upload them to.
    public static void log(Log log) {
        write("log", log);
    }

    public static void logRealTime(Log log) {
        write("realtime", log);
    }

    public static void logList(List<Log> logs) {
        if (logs == null) {
            return;
        }
        for (Log log : logs) {
            write("log", log);
        }
    }

    /** An event under tag with its details and fields, logged like {@link #log}. */
    public static void logEvent(String tag, String details, java.util.Map<String, Object> optional) {
        write("log", new Log.Builder(details).tag(tag).optional(optional).build());
    }

    /** An event under its name with its fields, reported like {@link #report(Log)}. */
    public static void report(String tag, String details, java.util.Map<String, Object> optional) {
        write("report", new Log.Builder(details).tag(tag).optional(optional).build());
    }

    public static void report(Log log) {
        write("report", log);
    }

    public static void reportImmediately(Log log) {
        write("immediate", log);
    }

    private static void write(String kind, Log log) {
        if (log != null) {
            android.util.Log.d("Babel", kind + ": " + log);
        }
    }
}
