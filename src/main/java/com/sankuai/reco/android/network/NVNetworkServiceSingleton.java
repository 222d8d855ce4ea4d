package com.sankuai.reco.android.network;

import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.singleton.LazySingletonProvider;

/**
 * The app-wide long-connection network service. The app hands in a provider at start-up; the
 * service is built by it on first use.
 */
public final class NVNetworkServiceSingleton {

    private static volatile LazySingletonProvider<NVNetworkService> provider;

    private NVNetworkServiceSingleton() {
    }

    public static void init(LazySingletonProvider<NVNetworkService> serviceProvider) {
        provider = serviceProvider;
    }

    /**
     * The service, or null before {@link #init} was called.
     */
    public static NVNetworkService getInstance() {
        LazySingletonProvider<NVNetworkService> p = provider;
        return p == null ? null : p.get();
    }
}
