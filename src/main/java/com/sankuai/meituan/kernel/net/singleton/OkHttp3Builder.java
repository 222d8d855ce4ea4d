/*
 * Creates a new OkHttpClient.Builder preset with timeouts chosen by TunnelConfig's timeout type, a
 * new MTCookieJar over a new MTCookieManager, and an MTSocketFactory. Callers then add their own
 * interceptors and build it.
 */
package com.sankuai.meituan.kernel.net.singleton;

import com.sankuai.meituan.common.net.MTSocketFactory;
import com.sankuai.meituan.kernel.net.okhttp3.MTCookieJar;
import com.sankuai.meituan.kernel.net.okhttp3.MTCookieManager;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

final class OkHttp3Builder {

    public static OkHttpClient.Builder newConfiguredBuilder() {
        int type = TunnelConfig.getTimeoutType();
        // Type 2 uses the configured connect timeout and a single read/write timeout for both
        // directions, all in seconds.
        if (type == 2) {
            return new OkHttpClient.Builder().connectTimeout(TunnelConfig.getConnTimeout(), TimeUnit.SECONDS)
                    .writeTimeout(TunnelConfig.getRwTimeout(), TimeUnit.SECONDS)
                    .readTimeout(TunnelConfig.getRwTimeout(), TimeUnit.SECONDS)
                    .cookieJar(new MTCookieJar(new MTCookieManager()))
                    .socketFactory(new MTSocketFactory());
        } else if (type == 3) {
            // Type 3 bounds the whole call with the total timeout. Zero read and write timeouts
            // mean OkHttp applies no per-operation limit, so only the connect and call timeouts
            // can cut off a slow request.
            return new OkHttpClient.Builder().connectTimeout(TunnelConfig.getConnTimeout(), TimeUnit.SECONDS)
                    .callTimeout(TunnelConfig.getTotalTimeout(), TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.SECONDS)
                    .cookieJar(new MTCookieJar(new MTCookieManager()))
                    .socketFactory(new MTSocketFactory());
        } else {
            // Any other type falls back to fixed 60-second connect, read and write timeouts, with
            // no call timeout set on this fresh builder.
            return new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .cookieJar(new MTCookieJar(new MTCookieManager()))
                    .socketFactory(new MTSocketFactory());
        }
    }
}
