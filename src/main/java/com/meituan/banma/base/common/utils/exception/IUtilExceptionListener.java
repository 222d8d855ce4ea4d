/*
 * Callback contract receiving a numeric code with each reported exception.
 */
package com.meituan.banma.base.common.utils.exception;

public interface IUtilExceptionListener {
    void onException(int code, Exception rawException);
}
