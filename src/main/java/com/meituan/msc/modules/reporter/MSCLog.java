package com.meituan.msc.modules.reporter;

import android.util.Log;

/**
 * MSC's log: every line goes to the device log under an "MSC-" tag, and through the
 * {@link Logger} (Logan by default) to the online log.
 */
public class MSCLog {
    private static volatile Logger logger = new LoganLogger();

    public static void info(String tag, Object... msgs) {
        log(Logger.LEVEL_INFO, tag, null, msgs);
    }

    public static void error(String tag, Throwable t, Object... msgs) {
        log(Logger.LEVEL_ERROR, tag, t, msgs);
    }

    private static void log(String level, String tag, Throwable t, Object... msgs) {
        String fullTag = MSCLogUtil.buildTag(tag, null);
        String msg = MSCLogUtil.join(msgs);
        if (Logger.LEVEL_ERROR.equals(level)) {
            Log.e(fullTag, msg, t);
        } else {
            Log.i(fullTag, msg);
        }
        Logger current = logger;
        if (current != null) {
            current.log(level, tag, msg, t);
        }
    }
}
