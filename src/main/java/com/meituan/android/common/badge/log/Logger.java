/*
 * Declares a logging contract of five tag-and-message methods, plus level constants ordered from
 * LEVEL_ALL at 0 up to LEVEL_OFF at the largest int.
 */
package com.meituan.android.common.badge.log;

public interface Logger {

    int LEVEL_OFF = Integer.MAX_VALUE;

    int LEVEL_ALL = 0;

    int LEVEL_DEBUG = 1;

    int LEVEL_WARN = 2;

    int LEVEL_ERROR = 3;

    void info(String tag, String msg);

    void logError(String tag, String msg);

    void debug(String tag, String msg);

    void error(String tag, String msg, Throwable e);

    void warn(String tag, String msg);
}
