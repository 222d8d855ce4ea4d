package com.meituan.passport.converter;

/**
 * Turns a request's error into the error its subscriber sees.
 */
public interface ErrorHandler {

    /** Hands the error on as it is. */
    ErrorHandler DEFAULT = throwable -> throwable;

    Throwable handleError(Throwable throwable);
}
