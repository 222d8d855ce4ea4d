/*
 * Receives one error description string per report.
 */
package com.meituan.android.cipstorage;

@SuppressWarnings("unused,WeakerAccess")
public interface ICIPErrorReporter {
    /**
     * 错误上报方法
     */
    void reportError(String errorInfo);
}
