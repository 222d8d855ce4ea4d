package com.sankuai.meituan.kernel.net.okhttp3;

import com.sankuai.meituan.kernel.net.tunnel.InnerTunnelProvider;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands a request over to the unified gateway's tunnel when one is set and the gateway's switch
 * config takes the request's host (its short-connection white list); else the request goes on
 * over OkHttp.
 */
public class OkInnerTunnelChangeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Interceptor tunnel = InnerTunnelProvider.getTunnelInterceptor();
        TunnelConfig.TunnelConfigBean config = TunnelConfig.getSwitchConfig();
        if (tunnel != null && config != null && config.enabled) {
            List<String> hosts = config.shortTunnelWhiteList;
            if (hosts != null && hosts.contains(chain.request().url().host())) {
                return tunnel.intercept(chain);
            }
        }
        return chain.proceed(chain.request());
    }
}
