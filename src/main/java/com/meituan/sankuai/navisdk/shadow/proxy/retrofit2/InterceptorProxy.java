package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * @see Interceptor
 */
@Keep
public interface InterceptorProxy {

    /**
     * A simplistic interface for handling an HTTP request-response cycle.
     */
    @Keep
    interface Chain {

        Request request();

        /**
         * Each call to proceed wraps the library response in a new proxy. intercept must return a
         * non-null proxy, because its rawResponse is read directly.
         */
        RawResponseProxy proceed(Request request) throws IOException;
    }

    /**
     * Observes, modifies, and potentially short-circuits requests going out and the corresponding
     * responses coming back in. Typically interceptors add, remove, or transform headers on the request
     * or response.
     */
    RawResponseProxy intercept(Chain chain) throws IOException;
}
