/*
 * Adapts the RxJava Observer to three abstract callbacks. onStart receives the Disposable at
 * subscription, onResult receives each item, and onFailure receives a user-facing message.
 * onComplete does nothing.
 */
package com.meituan.ssologin.retrofit;

import com.meituan.ssologin.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class KNetObserver<T> implements Observer<T> {

    @Override
    public void onComplete() {

    }

    @Override
    public void onSubscribe(Disposable disposable) {
        onStart(disposable);
    }

    @Override
    public void onNext(T t) {
        // Exceptions thrown by onResult are logged and swallowed, so they never reach onError or
        // onFailure.
        try {
            onResult(t);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        Utils.logException(e);
        // A ResponseException supplies its own custom message. Any other throwable gets a fixed
        // generic Chinese message asking the user to retry.
        if (e instanceof NetExceptionHandler.ResponseException) {
            onFailure(((NetExceptionHandler.ResponseException) e).getCustomMessage());
        } else {
            onFailure("可能遇到了未知的错误，请重试");
        }
    }

    public abstract void onResult(T result);

    public abstract void onFailure(String msg);

    public abstract void onStart(Disposable disposable);
}
