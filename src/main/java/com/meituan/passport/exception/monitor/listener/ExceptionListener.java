/*
 * Callback contract for receiving any Throwable through one handler method.
 */
package com.meituan.passport.exception.monitor.listener;

public interface ExceptionListener {
    void onException(Throwable throwable);
}
