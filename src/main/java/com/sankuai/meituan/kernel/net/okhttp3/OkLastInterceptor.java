package com.sankuai.meituan.kernel.net.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The last of the kernel's interceptors: the header that only tells the kernel's monitor whether
 * to read the body ("parse") is taken off before the request leaves.
 */
public class OkLastInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("parse") != null) {
            request = request.newBuilder().removeHeader("parse").build();
        }
        return chain.proceed(request);
    }
}
