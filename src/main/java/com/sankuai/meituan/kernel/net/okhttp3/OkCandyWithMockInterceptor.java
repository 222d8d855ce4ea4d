/*
 * Signs each request through one of two lazily built signing interceptors, chosen per call from
 * the tunnel config and a storage switch. The mock check comes first, so mocked requests bypass
 * signing.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.content.Context;

import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Signs each request, by the risk component or the guard SDK as the settings choose; while the
 * app mock is on, requests go to the mock server unsigned.
 */
public class OkCandyWithMockInterceptor implements Interceptor {
    private final Context context;
    /**
     * Each is built on first use and kept, so flipping the switches back reuses the same instance.
     */
    private volatile Interceptor riskInterceptor;
    private volatile Interceptor wtscoreInterceptor;

    public OkCandyWithMockInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The mock state is read on every call, so turning the mock on or off applies from the
        // next request.
        if (OkAppMockInterceptor.mockServer() != null) {
            return chain.proceed(chain.request());
        }
        return candy().intercept(chain);
    }

    /**
     * Synchronized so that concurrent first calls build each interceptor only once. The risk
     * interceptor is used only while both the tunnel config and the storage switch allow it;
     * otherwise the guard interceptor signs.
     */
    private synchronized Interceptor candy() {
        if (TunnelConfig.isUseRiskComponent() && StorageUtil.isRiskInterceptorEnabled(context)) {
            if (riskInterceptor == null) {
                riskInterceptor = new com.meituan.android.risk.mtretrofit.interceptors.Ok3CandyInterceptor(context);
            }
            return riskInterceptor;
        }
        if (wtscoreInterceptor == null) {
            wtscoreInterceptor = new com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor(context);
        }
        return wtscoreInterceptor;
    }
}
