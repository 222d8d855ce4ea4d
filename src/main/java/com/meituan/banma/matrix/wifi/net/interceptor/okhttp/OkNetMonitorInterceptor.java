/*
 * Forwards each request unchanged and returns the response as received. When the rest of the chain
 * throws, the exception is reported to BanmaNetError and then rethrown as it is. A
 * FilterCatException is rethrown without being reported.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.okhttp;

import com.meituan.banma.matrix.wifi.net.BanmaNetError;
import com.meituan.banma.matrix.wifi.net.exception.FilterCatException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络异常监控拦截器，捕获到异常后交给 BanmaNetError 处理，然后把异常 rethrow 出去
 */
public class OkNetMonitorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        long requestStartTime = System.currentTimeMillis();
        int bodyLength = originRequest.body() != null ? (int) originRequest.body().contentLength() : 0;
        String url = originRequest.url().toString();
        try {
            Response newResponse = chain.proceed(originRequest);
            return newResponse;
        } catch (Exception e) {
            // This check comes first, so exceptions of this type skip reporting entirely.
            if (e instanceof FilterCatException) {
                throw e;
            }
            BanmaNetError.handleException(e);
            long responseEndTime = System.currentTimeMillis();
            throw e;

        }
    }

}
