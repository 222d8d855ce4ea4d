/*
 * Asks the provider for its map on every request, so the defaults may change between calls.
 * Headers the request already carries win over the defaults, and entries with a null key or null
 * value are skipped.
 */
package com.meituan.banma.matrix.wifi.net.interceptor;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.Map;

/**
 * 向Header中添加公共参数: each default header the request does not carry yet is added.
 */
public class DefaultHeadersInterceptor implements Interceptor {

    public interface IDefaultHeadersProvider {
        Map<String, String> getDefaultHeaders();
    }

    private final IDefaultHeadersProvider headersProvider;

    public DefaultHeadersInterceptor(IDefaultHeadersProvider provider) {
        headersProvider = provider;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> defaultHeaders = headersProvider.getDefaultHeaders();
        // With no defaults, the original request goes on as is, without building a copy.
        if (defaultHeaders == null || defaultHeaders.isEmpty()) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
            // addHeader appends, but checking the original request first keeps a header from
            // appearing twice.
            if (entry.getKey() != null && entry.getValue() != null && request.header(entry.getKey()) == null) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
