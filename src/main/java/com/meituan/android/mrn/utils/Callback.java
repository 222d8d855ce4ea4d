package com.meituan.android.mrn.utils;

/**
 * The result of an asynchronous MRN call: its value, or the error it failed with.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFail(Throwable e);
}
