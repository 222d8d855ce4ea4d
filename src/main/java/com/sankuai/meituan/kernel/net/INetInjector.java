package com.sankuai.meituan.kernel.net;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

/**
 * Lets a business customise the network clients the kernel builds for it. Every method has a
 * default, so a subclass overrides only what it changes.
 */
public abstract class INetInjector {

    /**
     * Extra interceptors for the NV network tunnel; null means none.
     */
    public Object[] getRxInterceptors() {
        return null;
    }

    /**
     * Whether requests are reported to the network monitor.
     */
    public boolean isReportEnabled() {
        return true;
    }

    /**
     * Whether the remote config may change this client's settings.
     */
    public boolean isHornEnabled() {
        return true;
    }

    /**
     * Called with the OkHttp builder before the kernel adds its own interceptors.
     */
    public void injectOkHttp3Builder(@NonNull OkHttpClient.Builder builder) {
    }

    /**
     * Whether the analyze header is added to requests.
     */
    public boolean isAnalyzeHeaderEnabled() {
        return true;
    }

    /**
     * Whether the app-mock interceptor is added (development only).
     */
    public boolean isAppMockEnabled() {
        return false;
    }

    /**
     * Whether requests are signed by the risk-control interceptor.
     */
    public boolean isRiskEnabled() {
        return true;
    }
}
