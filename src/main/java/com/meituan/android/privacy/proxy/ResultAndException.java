package com.meituan.android.privacy.proxy;

/**
 * What a system call gave back: its result, or the exception it caught (for the caller to throw
 * again outside the call).
 */
public class ResultAndException {
    public final Object result;
    public final Exception exception;

    public ResultAndException(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }
}
