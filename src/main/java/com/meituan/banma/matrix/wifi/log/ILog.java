/*
 * Receiver that MatrixLog forwards messages and throwables to once one is installed.
 */
package com.meituan.banma.matrix.wifi.log;

/**
 * 支持外部传入，使用外部的输出log系统
 */
public interface ILog {
    void logMessage(int level, String tag, String msg);

    void logThrowable(String tag, Throwable e);
}
