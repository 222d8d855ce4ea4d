/*
 * Forwards the UI kit's log calls to MLog under one tag, so every level names its messages the
 * same way.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.log.MLog;

/**
 * The IM UI kit's log: every method logs under the "imui" tag.
 */
public class IMUILog {

    public static void d(String msg) {
        MLog.debug("imui", msg);
    }

    public static void d(Throwable throwable) {
        // The stack trace goes in as the argument of "%s", so its text is never read as a format.
        MLog.debug("imui", "%s", android.util.Log.getStackTraceString(throwable));
    }

    public static void info(String format, Object... args) {
        MLog.info("imui", format, args);
    }

    public static void e(Throwable throwable, String where) {
        MLog.error("imui", throwable, where);
    }

    public static void error(Throwable throwable) {
        MLog.error("imui", throwable, "");
    }

    public static void logError(Throwable throwable) {
        error(throwable);
    }
}
