/*
 * Appends a provider's shared query parameters to every request URL, whatever the HTTP method,
 * then passes the rebuilt request on. The provider is asked once per request, with the original
 * URL. A null or empty map, or an empty URL, leaves the request as it is.
 */
package com.meituan.banma.matrix.wifi.net.interceptor;

import android.text.TextUtils;

import com.meituan.banma.matrix.wifi.utils.CollectionUtils;
import com.meituan.banma.matrix.wifi.utils.UrlUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.Map;

/**
 * 向Query中添加公共参数
 */
public class DefaultQueriesInterceptor implements Interceptor {

    public interface IDefaultQueriesProvider {
        Map<String, String> getDefaultQueries(String requestURL);
    }

    private IDefaultQueriesProvider queriesProvider;

    public DefaultQueriesInterceptor(IDefaultQueriesProvider provider) {
        queriesProvider = provider;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestURL = request.url();
        Map<String, String> defaultQueries = queriesProvider.getDefaultQueries(requestURL);
        CollectionUtils.normalize(defaultQueries);
        // An empty URL is also a reason to skip, since there is nothing to append the parameters
        // to.
        if (defaultQueries == null || defaultQueries.isEmpty() || TextUtils.isEmpty(requestURL)) {
            return chain.proceed(request);
        }

        String url = UrlUtils.appendQueryParameters(requestURL, defaultQueries);
        Request.Builder builder = request.newBuilder();
        builder.url(url);
        request = builder.build();
        return chain.proceed(request);
    }

}
