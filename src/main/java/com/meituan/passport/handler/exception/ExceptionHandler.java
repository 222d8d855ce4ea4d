package com.meituan.passport.handler.exception;

import com.meituan.passport.handler.Handler;

/**
 * Handles the error that ends a request, or passes it on along the chain.
 */
public abstract class ExceptionHandler extends Handler {

    /**
     * Returns null once a link has handled the error, otherwise the error as the last link left it.
     */
    public final Throwable handle(Throwable throwable) {
        Throwable rest = handleException(throwable);
        if (rest != null && next instanceof ExceptionHandler) {
            return ((ExceptionHandler) next).handle(rest);
        }
        return rest;
    }

    /** Returns null when this link handled the error, else the error for the next link. */
    protected abstract Throwable handleException(Throwable throwable);
}
