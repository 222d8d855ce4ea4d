/*
 * Fills a fixed slot in the chain with whatever interceptor is registered under its name in
 * MapiInterceptorManager, or passes the request straight through when none is registered.
 */
package com.dianping.dataservice.mapi.interceptors;

import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import rx.Observable;

class RxInterceptorPlaceholder implements RxInterceptor {

    private final String name;

    public RxInterceptorPlaceholder(String name) {
        this.name = name;
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        // Looked up on every request, so registering or unregistering a name takes effect for
        // later requests without rebuilding the service.
        RxInterceptor interceptor = findInterceptor();
        if (null != interceptor) {
            return interceptor.intercept(chain);
        } else {
            return chain.proceed(chain.request());
        }
    }

    private RxInterceptor findInterceptor() {
        return MapiInterceptorManager.getInstance().getInterceptor(name);
    }
}
