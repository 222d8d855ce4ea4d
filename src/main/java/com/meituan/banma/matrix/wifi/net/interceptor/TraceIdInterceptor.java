package com.meituan.banma.matrix.wifi.net.interceptor;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives each request an M-TraceId header, unless it has one, so its log lines and the server's
 * answer can be matched.
 */
public class TraceIdInterceptor implements Interceptor {

    public static final String HEADER_TRACE_ID = "M-TraceId";

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header(HEADER_TRACE_ID) != null) {
            return chain.proceed(request);
        }
        String traceId = UUID.randomUUID().toString().replace("-", "");
        return chain.proceed(request.newBuilder().header(HEADER_TRACE_ID, traceId).build());
    }
}
