// The IM SDK's base-level logger, used before the log module is up: prints through MLogImpl under one tag.
package com.sankuai.xm.log;

public class BaseLog {

    private static final String TAG = "base";

    public static void info(String format, Object... args) {
        MLogImpl.getInstance().info(TAG, format, args);
    }

    public static void error(String format, Object... args) {
        MLogImpl.getInstance().error(TAG, format, args);
    }

    public static void logException(Throwable throwable, String tag) {
        MLogImpl.getInstance().exception(tag, throwable);
    }
}
