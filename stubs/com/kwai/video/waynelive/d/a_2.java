// Stand-in for the Kwai live player engine's (wayne live) global setup: it holds what the kit hands in (logs, config lookup, log reporter, context).
package com.kwai.video.waynelive.d;

import android.content.Context;

import com.kwai.video.waynecommon.LogReporter;

public class a_2 {
    private static volatile Context context;
    private static com.kwai.video.waynecommon.a_2.a_3 logger;
    private static com.kwai.video.waynecommon.a.a_2 configLookup;
    private static LogReporter reporter;

    public static void a(com.kwai.video.waynecommon.a_2.a_3 log) {
        logger = log;
    }

    public static void a(com.kwai.video.waynecommon.a.a_2 lookup) {
        configLookup = lookup;
    }

    public static void a(LogReporter logReporter) {
        reporter = logReporter;
    }

    public static void a(Context appContext) {
        context = appContext;
    }
}
