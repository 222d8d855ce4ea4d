/*
 * Sink for log lines; implementations receive each message as one string.
 */
package com.meituan.epassport.base.utils;

public interface ILogPrinter {
    /***
     * 日志打印
     */
    void print(String txt);
}
