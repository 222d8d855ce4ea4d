package com.meituan.android.yoda.interfaces;

import androidx.annotation.NonNull;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The answer to one verification request, for the request code it was made for.
 */
public interface IRequestListener<T> {
    void onSuccess(String requestCode, @NonNull T payload);

    void onError(String requestCode, @NonNull Error error);
}
