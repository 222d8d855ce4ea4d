/*
 * Routes an error string to a hard failure or to logging: when debugMode is set, reportException
 * prints it and throws; otherwise it writes a Logan warning and a Skyeye report. updateDebugMode
 * sets the flag from the build channel.
 */
package com.sankuai.meituan.mtlive.core.utils;

import com.dianping.networklog.Logan;
import com.meituan.android.base.BaseConfig;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

public class ExceptionUitl {
    private static final String exceptionTag = "EXCEPTIONUTIL_TAG::";

    public volatile static boolean debugMode = false;

    public static void reportException(String e) {
        if (debugMode) {
            System.out.println(exceptionTag + e);
            throw new RuntimeException(e);
        } else {
            Logan.w(exceptionTag + e, 3);
            SkyeyeCenter.reportData(exceptionTag, "exceptionOccurred", debugMode ? "1" : "0", e, null);
        }
    }

    public static void updateDebugMode() {
        if ("meituaninternaltest".equals(BaseConfig.channel)) {
            debugMode = true;
        } else {
            debugMode = false;
        }
    }

    public static void reportThrowable(Throwable t) {
        // A null throwable reports an empty string, and only the message is sent, not the stack
        // trace.
        String stack = t == null ? "" : t.getMessage();
        reportException(stack);
    }
}
