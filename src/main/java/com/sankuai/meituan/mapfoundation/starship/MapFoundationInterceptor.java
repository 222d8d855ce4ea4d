/*
 * Lets an Interceptor run inside the library's interceptor stack. Each intercept call makes a
 * fresh MapFoundationChain, hands it to the delegate, and converts the delegate's IResponse back
 * into a RawResponse.
 */
package com.sankuai.meituan.mapfoundation.starship;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

class MapFoundationInterceptor implements com.sankuai.meituan.retrofit2.Interceptor {

    Interceptor delegate;
    public MapFoundationInterceptor(Interceptor delegate) { this.delegate = delegate; }

    @Override
    public RawResponse intercept(com.sankuai.meituan.retrofit2.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        MapFoundationChain wrappedChain = new MapFoundationChain(request, chain);
        IResponse response = delegate.intercept(wrappedChain);

        // Conversion uses the raw response stored by the chain's proceed, so it depends on the
        // delegate having called proceed.
        return wrappedChain.toRawResponse(response);

    }
}
