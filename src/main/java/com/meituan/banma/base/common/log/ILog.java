/*
 * Log sink that, once passed to LogUtils.setLogger, replaces logcat output.
 */
package com.meituan.banma.base.common.log;

public interface ILog {

    public void logThrowable(String tag, Throwable t);

    public void logMessage(int priority, String tag, String msg);

}
