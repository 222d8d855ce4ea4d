/*
 * Routes bridge logging to MLog at each level under one shared tag, passing the format string and
 * its arguments through unchanged.
 */
package com.sankuai.xm.im.bridge.base.util;

import com.sankuai.xm.log.MLog;

public class BridgeLog {

    /**
     * Every method passes this tag, so all bridge output can be filtered under one name.
     */
    private static String logTag = "IMBridgeLog";

    public static void logInfo(String msg, Object... objects) {
        MLog.info(logTag, msg, objects);
    }

    public static void logDebug(String msg, Object... objects) {
        MLog.debug(logTag, msg, objects);
    }

    public static void logException(Throwable e) {
        MLog.exception(logTag, e);
    }

    public static void logErrorWithThrowable(Throwable e, String msg, Object... objects) {
        MLog.error(logTag, e, msg, objects);
    }

    public static void logWarn(String msg, Object... objects) {
        MLog.warn(logTag, msg, objects);
    }

    public static void logVerbose(String msg, Object... objects) {
        MLog.verbose(logTag, msg, objects);
    }
}
