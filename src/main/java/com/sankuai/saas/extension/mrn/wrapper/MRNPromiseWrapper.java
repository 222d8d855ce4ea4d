/*
 * Adapts a React Native Promise to the MRNPromise interface: each resolve and reject overload
 * passes its arguments unchanged to the same overload of the wrapped promise.
 */
package com.sankuai.saas.extension.mrn.wrapper;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.sankuai.saas.biz.common.bridge.MRNPromise;

public class MRNPromiseWrapper implements MRNPromise {
    /**
     * May be null; every method then does nothing, so the caller gets neither a result nor an
     * error.
     */
    private final Promise promise;

    public MRNPromiseWrapper(Promise promise) {
        this.promise = promise;
    }

    @Override
    public void reject(String s, String s1) {
        if (promise != null) {
            promise.reject(s, s1);
        }
    }

    @Override
    public void resolve(@Nullable Object o) {
        if (promise != null) {
            promise.resolve(o);
        }
    }

    @Override
    public void reject(String s, Throwable throwable) {
        if (promise != null) {
            promise.reject(s, throwable);
        }
    }

    @Override
    public void reject(String s, String s1, Throwable throwable) {
        if (promise != null) {
            promise.reject(s, s1, throwable);
        }
    }

    @Override
    public void reject(Throwable throwable) {
        if (promise != null) {
            promise.reject(throwable);
        }
    }
}
