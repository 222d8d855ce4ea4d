/*
 * Builds the shared OkHttp client in three lazily created layers, each cloned from the one before.
 * The base layer has a cookie manager and 60-second timeouts. The monitored copy is limited to
 * HTTP/1.1 and SPDY/3 and has an exception-monitoring interceptor, and the last copy also adds
 * OkUUIDInterceptor. Only getClient is public; its first call creates all three layers in that
 * order, and later calls return the same instance.
 */
package com.sankuai.reco.android.network;

import com.meituan.android.singleton.LazySingletonProvider;
import com.sankuai.meituan.kernel.net.okhttp3.MTCookieManager;
import com.sankuai.reco.android.network.monitor.OkDpNetExceptionMonitorInterceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OkHttpClientSingletonService {

    private static final LazySingletonProvider<OkHttpClient> baseClient =
            new LazySingletonProvider<OkHttpClient>() {
                @Override
                protected OkHttpClient createInstance() {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.setCookieHandler(new MTCookieManager());
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    okHttpClient.setConnectTimeout(60, timeUnit);
                    okHttpClient.setWriteTimeout(60, timeUnit);
                    okHttpClient.setReadTimeout(60, timeUnit);
                    return okHttpClient;
                }
            };

    private static final LazySingletonProvider<OkHttpClient> monitoredClient =
            new LazySingletonProvider<OkHttpClient>() {
                @Override
                protected OkHttpClient createInstance() {
                    // Cloning leaves the base client unchanged, so the protocol and interceptor
                    // changes made here apply only to this layer and to the layers cloned from it.
                    OkHttpClient client = baseClient.get().clone();
                    List<Protocol> protocolList = new ArrayList<>();
                    protocolList.add(Protocol.HTTP_1_1);
                    protocolList.add(Protocol.SPDY_3);

                    client.setProtocols(protocolList);
                    client.interceptors().add(new OkDpNetExceptionMonitorInterceptor());
                    return client;
                }
            };

    private static final LazySingletonProvider<OkHttpClient> uuidClient =
            new LazySingletonProvider<OkHttpClient>() {
                @Override
                protected OkHttpClient createInstance() {
                    OkHttpClient okHttpClient = monitoredClient.get().clone();
                    // It is added as a network interceptor, so it runs for each request as sent
                    // over the connection, including redirects.
                    okHttpClient.networkInterceptors().add(new OkUUIDInterceptor());
                    return okHttpClient;
                }
            };

    public static OkHttpClient getClient() {
        return uuidClient.get();
    }

}
