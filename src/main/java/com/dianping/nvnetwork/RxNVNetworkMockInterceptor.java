package com.dianping.nvnetwork;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The mock switch and target of debug builds: while mocking is on, requests are sent to the mock
 * host instead of their own, the original host going along in a header when auto-inject is on.
 */
public class RxNVNetworkMockInterceptor implements RxInterceptor {

    private static final String HEADER_ORIGIN_HOST = "MKOriginHost";

    private static volatile RxNVNetworkMockInterceptor instance;

    volatile boolean mockEnabled;
    private volatile boolean autoInject;
    private volatile String mockHost;

    public static RxNVNetworkMockInterceptor getInstance() {
        if (instance == null) {
            synchronized (RxNVNetworkMockInterceptor.class) {
                if (instance == null) {
                    instance = new RxNVNetworkMockInterceptor();
                }
            }
        }
        return instance;
    }

    /**
     * The mock that connections opened in debug builds go through.
     */
    public static RxNVNetworkMockInterceptor getMockService() {
        return getInstance();
    }

    public void setMockEnabled(boolean enable, boolean autoInject) {
        this.mockEnabled = enable;
        this.autoInject = autoInject;
    }

    /**
     * @param mockData the mock server as scheme and authority, e.g. "http://host:port"
     */
    public void setMockData(String mockData) {
        this.mockHost = mockData;
    }

    /**
     * The request aimed at the mock host; unchanged when no mock host is set.
     */
    public Request mockRequest(Request request) {
        String host = mockHost;
        if (request == null || TextUtils.isEmpty(host) || TextUtils.isEmpty(request.url())) {
            return request;
        }
        Uri uri = Uri.parse(request.url());
        String origin = uri.getScheme() + "://" + uri.getEncodedAuthority();
        String path = request.url().substring(origin.length());
        Request.Builder builder = request.newBuilder().url(host + path);
        if (autoInject) {
            builder.addHeaders(HEADER_ORIGIN_HOST, origin);
        }
        return builder.build();
    }

    /**
     * While mocking is on, the request goes to the mock host instead.
     */
    @Override
    public rx.Observable<Response> intercept(RxChain chain) {
        return chain.proceed(mockEnabled ? mockRequest(chain.request()) : chain.request());
    }
}
