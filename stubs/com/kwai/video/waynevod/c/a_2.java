// Stand-in for the Kwai vod player engine's (wayne vod) global setup: it holds what the kit hands in (logs, config lookup, log reporter, context); it is ready once given a context.
package com.kwai.video.waynevod.c;

import android.content.Context;

import com.kwai.video.waynecommon.LogReporter;

public class a_2 {
    private static volatile Context context;
    private static boolean debug;
    private static com.kwai.video.player.KlogObserver.KlogParam playerLog;
    private static com.kwai.video.hodor.KlogObserver.KlogParam cacheLog;
    private static com.kwai.video.waynecommon.a_2.a_3 logger;
    private static com.kwai.video.waynecommon.a.a_2 configLookup;
    private static LogReporter reporter;

    public static void a(com.kwai.video.player.KlogObserver.KlogParam param) {
        playerLog = param;
    }

    public static void a(com.kwai.video.hodor.KlogObserver.KlogParam param) {
        cacheLog = param;
    }

    public static void a(com.kwai.video.waynecommon.a_2.a_3 log) {
        logger = log;
    }

    public static void a(boolean isDebug) {
        debug = isDebug;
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

    public static boolean a() {
        return context != null;
    }
}
