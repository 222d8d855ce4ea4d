/*
 * Routes log messages to the IMCodeLog installed in IMBaseEnvironment when one is set, and
 * otherwise to this package's Log class; the two-argument overloads pass a null tag.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;

public class CodeLogUtils {

    /**
     * The logger is looked up on every call, so messages logged before initImageTasks installs one
     * take the fallback path.
     */
    public static void logError(Class clazz, String tag, String msg) {
        if (IMBaseEnvironment.getInstance().codeLog != null) {
            IMBaseEnvironment.getInstance().codeLog.logError(clazz, tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(Class clazz, String tag, String msg) {
        if (IMBaseEnvironment.getInstance().codeLog != null) {
            IMBaseEnvironment.getInstance().codeLog.logInfo(clazz, tag, msg);
        } else {
            Log.info(tag, msg);
        }
    }

    public static void logError(Class clazz, String msg) {
        logError(clazz, null, msg);
    }

    public static void logInfo(Class clazz, String msg) {
        logInfo(clazz, null, msg);
    }
}
