/*
 * Runs an API request through an ordered list of interceptors and then through the bound ApiCall.
 * create puts together the route, args and permission steps, an optional global interceptor and
 * any caller-supplied ones, and sorts them by priority. Each proceed builds the next chain object
 * one index further on and copies the hook map into it. An interceptor that calls proceed on the
 * chain it was given therefore moves the pipeline forward. Past the last interceptor, invokeCall
 * looks up the hook by request name and invokes the call.
 */
package com.meituan.msi.interceptor;

import androidx.annotation.NonNull;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiCall;
import com.meituan.msi.api.ApiCallManager;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.privacy.permission.MsiPermissionGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * interceptor 执行器
 */
public class BaseInterceptorChain implements ApiInterceptor.Chain {

    private final List<ApiInterceptor> interceptors;
    /**
     * Position of the interceptor that this chain's proceed will run. The chain handed to
     * interceptor i holds i + 1.
     */
    private final int index;
    private final ApiRequest<?> request;
    /**
     * Maps an API name to its hook. It is copied into each following chain at proceed time, so it
     * must be set before the first proceed.
     */
    private Map<String, ApiHook<?>> hooks;

    BaseInterceptorChain(int index, ApiRequest<?> request, List<ApiInterceptor> interceptors) {
        this.index = index;
        this.request = request;
        this.interceptors = interceptors;
    }

    public static <T> BaseInterceptorChain create(
            ApiRequest<T> request, List<ApiInterceptor> interceptors, ApiCallManager manager, MsiPermissionGuard permissionGuard) {
        List<ApiInterceptor> list = new ArrayList<>();
        list.add(new RouteInterceptor(manager));
        if (ApiPortalGlobalEnv.getGlobalInterceptor() != null) {
            list.add(ApiPortalGlobalEnv.getGlobalInterceptor());
        }
        if (interceptors != null && !interceptors.isEmpty()) {
            list.addAll(interceptors);
        }
        list.add(new ArgsInterceptor());
        list.add(new PermissionInterceptor(permissionGuard));
        // The sort is by ascending priority, so lower numbers run first, and it is stable, so
        // equal priorities keep insertion order. With only the built-in steps, the order is route
        // 20, args 30, permission 40.
        Collections.sort(list, new Comparator<ApiInterceptor>() {
            @Override
            public int compare(ApiInterceptor interceptor, ApiInterceptor t1) {
                return interceptor.priority() - t1.priority();
            }
        });
        return new BaseInterceptorChain(0, request, list);
    }

    @Override
    public ApiRequest<?> request() {
        return this.request;
    }

    @Override
    public ApiResponse<?> proceed(ApiRequest<?> request) throws ApiException {
        if (index < interceptors.size()) {
            // The request passed in, not this chain's own, travels onward, so an interceptor may
            // hand a different request to the later steps.
            BaseInterceptorChain next = new BaseInterceptorChain(index + 1, request, interceptors);
            next.setHooks(hooks);
            return interceptors.get(index).intercept(next);
        } else {
            return invokeCall(request);
        }
    }

    ApiResponse<?> invokeCall(ApiRequest<?> request) throws ApiException {
        final ApiCall defaultCall = request.getApiCall();
        if (defaultCall == null) {
            throw new ApiException("defaultCall is null");
        }
        // at the end of interceptors reach the api call
        ApiHook<?> hook = hooks == null ? null : hooks.get(request.getName());
        return defaultCall.invoke(hook, request, request.callback());
    }

    @NonNull
    @Override
    public MsiContext getContext() {
        // The context is built from this chain's own request and the hook registered under its
        // name, or null when no map or entry exists.
        ApiHook<?> hook = hooks == null ? null : hooks.get(request.getName());
        return new MsiContext(hook, request, request.callback());
    }

    public void setHooks(Map<String, ApiHook<?>> hooks) {
        this.hooks = hooks;
    }

    /**
     * 出错状态码
     */
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static int CODE_112 = 112;
    public static final int CODE_113 = 113;
}
