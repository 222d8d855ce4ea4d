/*
 * Sends the kit's log lines to the Logger set with setLogger, or to Android's Log when none is
 * set. Each call reads the volatile logger once, so a logger swapped during a call is used either
 * whole or not at all.
 */
package com.kwai.video.ksmediaplayerkit.logger;

import android.util.Log;

/**
 * The kit's own log lines: to the logger set (LogConfig sets one), else to logcat.
 */
public class KSMediaPlayerKitLogUtil {

    public interface Logger {
        void debug(String tag, String msg, Exception e);

        void info(String tag, String msg, Exception e);

        void error(String tag, String msg, Exception e);
    }

    private static volatile Logger logger;

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void dd(String tag, String msg) {
        Logger l = logger;
        if (l != null) {
            l.debug(tag, msg, null);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void ii(String tag, String msg) {
        Logger l = logger;
        if (l != null) {
            l.info(tag, msg, null);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void ee(String tag, String msg) {
        ee(tag, msg, null);
    }

    public static void ee(String tag, String msg, Throwable e) {
        Logger l = logger;
        if (l != null) {
            // Logger accepts only an Exception: a null stays null, an Exception passes unchanged,
            // and any other Throwable, such as an Error, is wrapped in a new Exception.
            l.error(tag, msg, e == null || e instanceof Exception ? (Exception) e : new Exception(e));
        } else {
            Log.e(tag, msg, e);
        }
    }
}
