/*
 * Defines one-letter level codes and a single log method that implementations switch on.
 */
package com.meituan.msc.modules.reporter;

/**
 * 封装日志打印接口，通过Logan提供线上日志输出
 */
public interface Logger {
    String LEVEL_VERBOSE = "V";
    String LEVEL_DEBUG = "D";
    String LEVEL_INFO = "I";
    String LEVEL_WARN = "W";
    String LEVEL_ERROR = "E";

    void log(String level, String tag, String msg, Throwable t);
}
