/*
 * Builds a new failover interceptor from a builder and the shared Phoenix.context, for callers
 * that install it into a client themselves.
 */
package com.meituan.phoenix.core;

import com.meituan.phoenix.Phoenix;
import com.meituan.phoenix.base_interface.IInterceptorFactory;

import okhttp3.Interceptor;

public class OkHttp3PhoenixInterceptorFactory implements IInterceptorFactory<Interceptor> {
    @Override
    public Interceptor create(PhoenixBuilder builder) {
        return new PhoenixOkHttp3Interceptor(Phoenix.context, builder);
    }
}
