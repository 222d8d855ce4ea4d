/*
 * Routes the base library's ILog calls into MatrixLog.
 */
package com.meituan.banma.matrix.wifi.config;

import com.meituan.banma.base.common.log.ILog;
import com.meituan.banma.matrix.wifi.log.MatrixLog;

public class LocalLogger implements ILog {

    @Override
    public void logMessage(int i, String s, String s1) {
        MatrixLog.info(s, s1);
    }

    @Override
    public void logThrowable(String s, Throwable throwable) {
        MatrixLog.logError(s, throwable);
    }
}
