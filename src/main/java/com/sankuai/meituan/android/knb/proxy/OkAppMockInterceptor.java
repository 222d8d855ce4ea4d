/*
 * OkHttp interceptor that, while AppMockManager is enabled, rebuilds each request with
 * DEFAULT_MOCK_HOST and MK-prefixed headers whose values come from the request's URL, then passes
 * it down the chain. When the flag is off the request goes through unchanged.
 */
package com.sankuai.meituan.android.knb.proxy;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkAppMockInterceptor implements Interceptor {

    private static final String DEFAULT_MOCK_HOST = "appmock.example";
    final static String ORIGINAL_HOST_KEY = "MKOriginHost";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The flag is read on every request, so toggling it affects the next request without
        // rebuilding the client.
        if (AppMockManager.getInstance().enable()) {
            HttpUrl httpUrl = request.httpUrl().newBuilder()
                    .c("uuid", KNBWebManager.getEnvironment().getUUID())
                    .build();
            // A second builder is taken so the header values below are read from httpUrl as it was
            // before f was applied.
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder()
                    .f(DEFAULT_MOCK_HOST);
            Request.Builder mockRequestBuilder = request
                    .newBuilder()
                    .url(urlBuilder.build())
                    .b("MKOriginHost", httpUrl.i())
                    .b("MKScheme", httpUrl.c())
                    .b("MKTunnelType", "http")
                    .b("MKAppID", "10");
            // MKOriginPort is added only when j() differs from defaultPort for c(); for example,
            // on an http URL j() must differ from 80.
            if (httpUrl.j() != HttpUrl.defaultPort(httpUrl.c())){
                mockRequestBuilder.b("MKOriginPort",httpUrl.j()+"");
            }
            String uri = httpUrl.a().toString();
            // Only URLs containing "report.example" get the extra mkunionid header, and only when
            // the UUID is non-empty.
            if (uri.contains("report.example")){
                String uuid = KNBWebManager.getEnvironment().getUUID();
                if(!TextUtils.isEmpty(uuid)) {
                    mockRequestBuilder.b("mkunionid", uuid);
                }
            }
            request = mockRequestBuilder.build();
        }

        return chain.proceed(request);
    }
}
