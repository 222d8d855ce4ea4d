package com.sankuai.saas.foundation.network.internal;

import com.sankuai.saas.foundation.network.NetworkConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rx.Observable;

/**
 * Sends each API call to the real API object; a call that answers with an Observable gets
 * NetworkConfig's success and error actions attached, so every response feeds the online/offline
 * state.
 */
final class OfflineMonitor<T> implements InvocationHandler {

    private final T target;

    OfflineMonitor(T target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
        if (!(result instanceof Observable)) {
            return result;
        }
        NetworkConfig config = NetworkConfig.getInstance();
        return ((Observable<?>) result)
                .doOnNext(config.new DoOnNext(method, args))
                .doOnError(config.new DoOnError(method, args));
    }
}
