package com.sankuai.meituan.kernel.net.okhttp3;

import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * While the app mock is on (the kernel's storage: "app_mock_enable", and the mock server as
 * scheme and authority under "app_mock_host"), each request goes to the mock server instead, its
 * own host, scheme and port going along in headers.
 */
public class OkAppMockInterceptor implements Interceptor {
    static final String KEY_ENABLE = "app_mock_enable";
    static final String KEY_HOST = "app_mock_host";

    /**
     * The mock server, or null while the app mock is off.
     */
    static HttpUrl mockServer() {
        if (NetAnalyseInfoSingleton.getApplication() == null) {
            return null;
        }
        com.meituan.android.cipstorage.CIPStorageCenter storage = StorageUtil.getStorageCenter(NetAnalyseInfoSingleton.getApplication());
        if (!storage.getBoolean(KEY_ENABLE, false)) {
            return null;
        }
        String host = storage.getString(KEY_HOST, null);
        return TextUtils.isEmpty(host) ? null : HttpUrl.parse(host);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl mock = mockServer();
        if (mock != null) {
            HttpUrl url = request.url();
            Request.Builder builder = request.newBuilder()
                    .url(url.newBuilder().scheme(mock.scheme()).host(mock.host()).port(mock.port()).build())
                    .header("MKOriginHost", url.host())
                    .header("MKScheme", url.scheme())
                    .header("MKTunnelType", "http")
                    .header("MKAppID", String.valueOf(NetAnalyseInfoSingleton.getAnalyseInfos().appId()));
            if (url.port() != HttpUrl.defaultPort(url.scheme())) {
                builder.header("MKOriginPort", String.valueOf(url.port()));
            }
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
