/*
 * Sends config-center logs to Android logcat: the error level goes to Log.e, and every other level
 * goes to Log.i.
 */
package com.sankuai.peripheral.config;

import android.util.Log;

/**
 * 配置中心日志，输出到 Android 日志
 */
class ConfigLogger implements ILogger {

    @Override
    public void log(int level, String tag, String msg, Throwable thr) {
        if (level == LEVEL_ERROR) {
            Log.e(tag, msg, thr);
        } else {
            Log.i(tag, msg, thr);
        }
    }
}
