package com.sankuai.xm.login;

import com.sankuai.xm.log.MLogImpl;

/**
 * Log of the connection core, under the single "core" tag.
 */
public class CoreLog {
    public static final String TAG = "core";

    public static void e(Throwable throwable, String msg) {
        MLogImpl.getInstance().exceptionFormat(TAG, throwable, msg);
    }

    public static void w(String msg) {
        MLogImpl.getInstance().warn(TAG, msg);
    }
}
