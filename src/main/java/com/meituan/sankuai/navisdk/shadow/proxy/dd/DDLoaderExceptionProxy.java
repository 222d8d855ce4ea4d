/*
 * Wraps a DDLoaderException so callers can read its error code and resource name. Test an
 * exception with isDDLoaderException before wrapping it, because the constructor casts its
 * argument.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.dd;

import androidx.annotation.Keep;

import com.meituan.met.mercury.load.core.DDLoaderException;

/**
 * @see com.meituan.met.mercury.load.core.DDLoaderException
 */
@Keep
public class DDLoaderExceptionProxy {
    public static final short ERROR_CODE_NOT_MATCH_SERVER_RESOURCE = 10;

    private final DDLoaderException exception;

    public DDLoaderExceptionProxy(Exception exception) {
        // Any other exception type throws ClassCastException here.
        this.exception = (DDLoaderException) exception;
    }

    public static boolean isDDLoaderException(Exception e) {
        return (e instanceof DDLoaderException);
    }

    public int getErrCode() {
        return exception.getErrCode();
    }

    public String getResourceName() {
        return exception.getResourceName();
    }
}
