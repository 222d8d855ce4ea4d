/*
 * Declares the sink for peripheral-management log lines: each call carries a level, a tag, a
 * message and an optional throwable.
 */
package com.sankuai.peripheral.manage;

/**
 * 外设管理的日志输出接口，由 {@link MLog#initLogger(ILogger)} 注入
 */
public interface ILogger {

    enum LEVEL {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    void log(LEVEL level, String tag, String msg, Throwable thr);
}
