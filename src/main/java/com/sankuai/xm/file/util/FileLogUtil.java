/*
 * Routes file-module logging to MLog. The four level methods share one tag, while the exception
 * methods use the short tag "file" or a tag that includes a request id.
 */
package com.sankuai.xm.file.util;

import com.sankuai.xm.log.MLog;

public class FileLogUtil {
    private static final String FILE_LOG_TAG = "file";

    public static void logDebug(String format, Object... args) {
        MLog.debug("FileLogUtil::file", format, args);
    }

    public static void logInfo(String format, Object... args) {
        MLog.info("FileLogUtil::file", format, args);
    }

    public static void logWarn(String format, Object... args) {
        MLog.warn("FileLogUtil::file", format, args);
    }

    public static void logError(String format, Object... args) {
        MLog.error("FileLogUtil::file", format, args);
    }

    public static void logException(Throwable t) { MLog.exception(FILE_LOG_TAG, t); }

    /**
     * The request id is joined into the tag text itself, so a null id shows up as the word null.
     */
    public static void logExceptionWithRequestId(String requestId, Throwable t){
        MLog.exception("FileLogUtil::file exception request-Id is: " + requestId, t);
    }
}
