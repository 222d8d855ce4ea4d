package com.dianping.nvnetwork;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Holds the app-mock switch and the mock host. A mocked request is sent to the mock host instead
 * of its own, with the original host in "MKOriginHost" and the device in "MKUnionId". With
 * autoInject off only requests that already carry "MKOriginHost" are redirected.
 */
public class RxNVNetworkMockInterceptor {
    private static volatile RxNVNetworkMockInterceptor instance = null;

    public volatile boolean mockEnabled;
    private volatile boolean autoInject = true;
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

    public void setMockEnabled(boolean enable, boolean autoInject) {
        this.mockEnabled = enable;
        this.autoInject = autoInject;
    }

    /**
     * The mock host as "scheme://authority".
     */
    public void setMockData(String mockData) {
        this.mockHost = mockData;
    }

    public Request mockRequest(Request request) {
        String host = mockHost;
        if (request == null || TextUtils.isEmpty(host) || TextUtils.isEmpty(request.url())) {
            return request;
        }
        if (!autoInject && request.header("MKOriginHost") == null) {
            return request;
        }
        Uri uri = Uri.parse(request.url());
        String origin = uri.getScheme() + "://" + uri.getEncodedAuthority();
        if (host.equals(origin)) {
            return request;
        }
        String path = request.url().substring(origin.length());
        return request.newBuilder()
                .url(host + path)
                .addHeaders("MKOriginHost", origin)
                .addHeaders("MKUnionId", NVGlobal.unionid())
                .build();
    }
}
