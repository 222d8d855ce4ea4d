package com.meituan.passport.converter;

/**
 * Gets the parsed result of a sign-in request.
 */
public interface SuccessCallBacks<T> {
    void onSuccess(T result);
}
