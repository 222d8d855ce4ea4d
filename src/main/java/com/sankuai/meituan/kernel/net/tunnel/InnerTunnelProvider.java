/*
 * Holds one process-wide OkHttp Interceptor and one RxInterceptor in static fields; each getter
 * returns whatever its setter last stored, or null before any set.
 */
package com.sankuai.meituan.kernel.net.tunnel;

import com.dianping.nvnetwork.RxInterceptor;

import okhttp3.Interceptor;

public class InnerTunnelProvider {
    private static Interceptor tunnelInterceptor;
    private static RxInterceptor rxInterceptor;

    public static Interceptor getTunnelInterceptor() {
        return tunnelInterceptor;
    }

    public static RxInterceptor getRxInterceptor() {
        return rxInterceptor;
    }

    /**
     * Plain unsynchronized assignment; a later call replaces the earlier interceptor.
     */
    public static void setTunnelInterceptor(Interceptor interceptor) {
        tunnelInterceptor = interceptor;
    }

    public static void setRxInterceptor(RxInterceptor interceptor){
        rxInterceptor = interceptor;
    }
}
