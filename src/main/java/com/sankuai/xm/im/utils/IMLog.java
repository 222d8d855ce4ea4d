/*
 * Thin wrappers that send IM log lines to MLog under the fixed tag "im". Error lines first pass
 * through Tracing.formatTrace with an "error" label. The tagged variants combine tag, subTag and
 * format through MLog.buildMessage and forward args unchanged.
 */
package com.sankuai.xm.im.utils;

import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.log.MLog;

public class IMLog {
    public static void logInfo(String format, Object... args) {
        MLog.info("im", format, args);
    }

    /**
     * A call with only a string argument resolves to this overload rather than
     * logError(Throwable), so the text is treated as a format.
     */
    public static void logError(String format, Object... args) {
        logErrorWithThrowable(null, format, args);
    }

    public static void logError(Throwable throwable) {
        // The empty format leaves the throwable as the only description of the error.
        logErrorWithThrowable(throwable, "");
    }

    public static void logErrorWithThrowable(Throwable throwable, String format, Object... args) {
        MLog.error("im", throwable, Tracing.formatTrace("error", format, args));
    }

    public static void logErrorTagged(String tag, String subTag, String format, Object... args) {
        logError(MLog.buildMessage(tag, subTag, format), args);
    }

    public static void logErrorTaggedWithThrowable(String tag, String subTag, Throwable throwable, String format, Object... args) {
        logErrorWithThrowable(throwable, MLog.buildMessage(tag, subTag, format), args);
    }

    public static void logDebug(String format, Object... args) {
        MLog.debug("im", format, args);
    }

    public static void logDebugTagged(String tag, String subTag, String format, Object... args) {
        logDebug(MLog.buildMessage(tag, subTag, format), args);
    }

    public static void logWarn(String format, Object... args) {
        MLog.warn("im", format, args);
    }

    public static void logWarnTagged(String tag, String subTag, String format, Object... args) {
        logWarn(MLog.buildMessage(tag, subTag, format), args);
    }
}
