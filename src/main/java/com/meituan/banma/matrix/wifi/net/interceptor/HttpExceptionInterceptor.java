/*
 * Turns any reply outside 200–299 into a thrown HttpException after the rest of the chain has run.
 */
package com.meituan.banma.matrix.wifi.net.interceptor;

import com.meituan.banma.matrix.wifi.net.exception.HttpException;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Http错误拦截
 */
public class HttpExceptionInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        RawResponse response = chain.proceed(chain.request());
        int statusCode = response.code();
        // Example: 204 passes, while 302 or 500 throw. The body is closed first because the caller
        // never receives this response to close it.
        if (statusCode < 200 || statusCode > 299) {
            HttpException exception = new HttpException("Http status code " + statusCode, statusCode);
            if (response.body() != null) {
                response.body().close();
            }
            throw exception;
        }

        return response;
    }

}
