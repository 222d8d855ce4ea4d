/*
 * Implements Logger by passing each call straight to android.util.Log, mapping info, debug and
 * warn to their matching priorities and both logError and error to error priority.
 */
package com.meituan.android.common.badge.log;

import android.util.Log;

public class DefaultLogger implements Logger {

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
