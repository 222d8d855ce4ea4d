/*
 * Receives the outcome of an asynchronous Mss operation, as a success value or a failure.
 */
package com.meituan.android.mss;

public interface MssCompletedCallback<T, U> {

    void onSuccess(T t);

    void onFailure(U u);

}
