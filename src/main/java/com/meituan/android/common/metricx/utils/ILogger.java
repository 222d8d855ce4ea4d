/*
 * Logging contract with plain-text, varargs-formatted and throwable variants, some taking their
 * own tag; how args are joined or formatted and what level gates output is left to each
 * implementation.
 */
package com.meituan.android.common.metricx.utils;

public interface ILogger {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void verbose(String message, Object... args);

    void debug(String text);

    void debugFormat(String message, Object... args);

    void error(String text);

    void errorFormat(String message, Object... args);

    void notice(String text);

    void logWithTag(String tag, String message, Object... args);

    void log(String text);

    void logWithThrowable(String tag, String message, Throwable tr);

    void printFormat(String message, Object... args);

    /**
     * The meaning of the int level is defined by the implementing class.
     */
    void setLevel(int level);

    void print(String tag, String text);

    void errorWithThrowable(String text, Throwable tr);

    void logFormattedWithTag(String tag, String message, Object... args);

    void printTagged(String message, Object... args);

    void printVerbose(String message, Object... args);
}
