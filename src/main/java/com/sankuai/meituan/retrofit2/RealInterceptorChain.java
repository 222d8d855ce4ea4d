/*
 * Each proceed at position i wraps the request in a new chain at i + 1 and hands that chain to
 * interceptor i. With interceptors A and B, A gets chain 1, B gets chain 2, and chain 2's proceed
 * is past the end. There the request last passed in becomes a raw call, which is registered on the
 * owning RetrofitCall and then executed.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;

/**
 * Runs the interceptors in order; after the last one the request goes to the raw call factory.
 */
final class RealInterceptorChain implements Interceptor.Chain {
    private final List<Interceptor> interceptors;
    private final int index;
    private final Request request;
    private final RawCall.Factory callFactory;
    private final RetrofitCall<?> call;

    RealInterceptorChain(List<Interceptor> interceptors, int index, Request request,
                         RawCall.Factory callFactory, RetrofitCall<?> call) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callFactory = callFactory;
        this.call = call;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public RawResponse proceed(Request request) throws IOException {
        if (index < interceptors.size()) {
            RealInterceptorChain next = new RealInterceptorChain(interceptors, index + 1, request, callFactory, call);
            RawResponse response = interceptors.get(index).intercept(next);
            if (response == null) {
                // A null response is reported with the interceptor's name here instead of failing
                // later somewhere less clear.
                throw new NullPointerException("interceptor " + interceptors.get(index) + " returned null");
            }
            return response;
        }
        RawCall rawCall = callFactory.get(request);
        call.setRawCall(rawCall);
        return rawCall.execute();
    }
}
