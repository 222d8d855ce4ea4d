package com.meituan.metrics.traffic.reflection;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.metrics.traffic.shark.SharkRxInterceptor;

/**
 * Measures the traffic of a long-connection network service: its builder gets the traffic
 * interceptor, which books each request's bytes.
 */
public final class SharkWrapper {

    private SharkWrapper() {
    }

    public static void wrap(NVDefaultNetworkService.Builder builder) {
        new SharkRxInterceptor().onWrapper(builder);
    }
}
