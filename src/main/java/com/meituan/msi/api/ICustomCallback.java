package com.meituan.msi.api;

/**
 * How a custom API's implementation hands back its outcome: the response, or an error code and
 * message.
 */
public interface ICustomCallback<T> {
    void onSuccess(T response);

    void onFail(int errorCode, String errorMsg);
}
