/*
 * Dynamic-proxy handler that forwards each interface call to a held target, or logs and returns
 * null while no target is set. setTarget can supply the target at any time, and later calls reach
 * it.
 */
package com.sankuai.xm.integration;

import com.sankuai.xm.log.MLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseProxy<T> implements IProxy<T>, InvocationHandler {

    protected T target;

    @Override
    public void setTarget(T target) {
        this.target = target;
    }

    @Override
    public boolean isAvailable() {
        return target != null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (!isAvailable()) {
            MLog.d(getProxyName(), "%s::%s proxy is not available.", getProxyName(), method.getName());

            return null;
        } else {
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the exception the target itself
                // threw.
                throw e.getCause();
            }
        }

        return result;
    }

    protected final String getProxyName() {
        return getClass().getSimpleName();
    }

}
