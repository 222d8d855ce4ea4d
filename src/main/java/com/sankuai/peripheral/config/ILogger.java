package com.sankuai.peripheral.config;

/**
 * Logging contract used by CfgLog; thr is null for info messages.
 */
interface ILogger {

    int LEVEL_INFO = 1;
    int LEVEL_ERROR = 2;

    void log(int level, String tag, String msg, Throwable thr);
}
