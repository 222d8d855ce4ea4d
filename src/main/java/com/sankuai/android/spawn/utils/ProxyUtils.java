/*
 * Copies Android's system default proxy onto an Apache HttpClient's parameters as its default HTTP
 * proxy, or removes that parameter when no default host is set; any exception raised while doing
 * so is swallowed.
 */
package com.sankuai.android.spawn.utils;

import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class ProxyUtils {

    public static void applyDefaultProxy(HttpClient httpClient) {
        String proxyHost = android.net.Proxy.getDefaultHost();
        try {
            if (proxyHost == null) {
                // Removing the parameter stops a proxy set by an earlier call from lingering once
                // the system proxy is cleared.
                httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            } else {
                HttpHost proxy = new org.apache.http.HttpHost(proxyHost, android.net.Proxy.getDefaultPort(),
                        "http");
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        } catch (Exception e) {}
    }

}
