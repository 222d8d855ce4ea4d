/*
 * Keeps a service method with its call arguments and builds a new request from them on each create
 * call, letting toRequest's IOException propagate.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;

final class DefaultRequestFactory<T> implements RequestFactory {

    private final ServiceMethod<T> serviceMethod;
    private final Object[] args;

    public DefaultRequestFactory(ServiceMethod<T> serviceMethod, Object[] args) {
        this.serviceMethod = serviceMethod;
        this.args = args;
    }

    @Override
    public Request create() throws IOException {
        return serviceMethod.toRequest(args);
    }
}
