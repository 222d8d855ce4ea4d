/*
 * Dynamic-proxy handler that logs each call's method name and arguments, then forwards the call to
 * the wrapped target.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ApiReportInvocationHandler implements InvocationHandler {
    private Object target;

    public ApiReportInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.logApi("ApiReport\t" + "method name:" + method.getName() + " , args:" + Arrays.toString(args));
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception so that proxy callers see what the target threw,
            // not the reflection wrapper.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
