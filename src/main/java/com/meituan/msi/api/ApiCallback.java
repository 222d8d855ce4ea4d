package com.meituan.msi.api;

/**
 * Receives the outcome of one API call: the response on success, the error response otherwise.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFail(T result);
}
