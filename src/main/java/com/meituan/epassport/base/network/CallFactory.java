/*
 * Supplies the call factory used by EpassportApiManager's Retrofit and its getService;
 * EPassportSdkManager's context must be available before the first getCallFactory call, since the
 * NV service is built from it.
 */
package com.meituan.epassport.base.network;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.meituan.retrofit2.callfactory.oknv.OkNvCallFactory;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Builds one shared OkNvCallFactory on first use, combining an OkHttp client with an NV network
 * service.
 */
public class CallFactory {
    /**
     * volatile makes the double-checked lock in getCallFactory publish a fully built factory to
     * other threads.
     */
    private static volatile OkNvCallFactory callFactory;
    private static final int READ_TIMEOUT_SECONDS = 60;
    private static final int CONNECT_TIMEOUT_SECONDS = 60;

    private CallFactory() {

    }

    private static NVNetworkService createNetworkService() {
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(EPassportSdkManager.getContext());
        SharkWrapper.wrap(builder);
        // Mock support follows EPassportSdkManager.isDebug() as read at build time; later changes
        // to the debug flag do not reach the cached factory.
        return builder.enableMock(EPassportSdkManager.isDebug()).build();
    }


    private static OkHttpClient createOkHttpClient() {

        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        return client;
    }

    public static OkNvCallFactory getCallFactory() {
        // The unlocked check skips synchronization once the factory exists, and the locked recheck
        // stops two racing threads from each building one.
        if (callFactory == null) {
            synchronized (CallFactory.class) {
                if (callFactory == null) {
                    callFactory = OkNvCallFactory.create(createOkHttpClient(), createNetworkService());
                }
            }
        }
        return callFactory;
    }

}
