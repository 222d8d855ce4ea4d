/*
 * Delegates each request to one of two interceptors chosen per call: the risk interceptor when
 * both TunnelConfig.isUseRiskComponent() and the StorageUtil flag hold, otherwise the wtscore
 * interceptor. Each delegate is built lazily once and shared by all instances through a static
 * holder. An exception thrown while calling the delegate becomes a one-element Observable carrying
 * a Response with status -1 and that exception, so the chain emits instead of throwing.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import rx.Observable;

public class NVCandyInterceptor implements RxInterceptor {
    private final Context context;

    public NVCandyInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Both fields are volatile and checked again under a lock on the holder class, so concurrent
     * first calls build at most one instance of each delegate; the Context passed by the call that
     * builds it is the one kept, and later arguments are ignored.
     */
    private static class CandyInterceptorHolder {
        private static volatile RxInterceptor wtscoreInterceptor;
        private static volatile RxInterceptor riskInterceptor;

        private static RxInterceptor getWtscoreInterceptor(Context context) {
            if (wtscoreInterceptor == null) {
                synchronized (CandyInterceptorHolder.class) {
                    if (wtscoreInterceptor == null) {
                        wtscoreInterceptor = new com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.NVCandyInterceptor(context);
                    }
                }
            }
            return wtscoreInterceptor;
        }

        private static RxInterceptor getRiskInterceptor(Context context) {
            if (riskInterceptor == null) {
                synchronized (CandyInterceptorHolder.class) {
                    if (riskInterceptor == null) {
                        riskInterceptor = new com.meituan.android.risk.mtretrofit.interceptors.NVCandyInterceptor(context);
                    }
                }
            }
            return riskInterceptor;
        }
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        // The choice is re-evaluated on every call, so changing either flag switches delegates for
        // the next request without rebuilding anything.
        RxInterceptor interceptor = TunnelConfig.isUseRiskComponent() && StorageUtil.isRiskInterceptorEnabled(context)
                ? CandyInterceptorHolder.getRiskInterceptor(context) : CandyInterceptorHolder.getWtscoreInterceptor(context);

        try {
            return interceptor.intercept(chain);
        } catch (Exception e) {
            // Only exceptions raised while calling intercept are caught; errors emitted later
            // through the returned Observable pass through unchanged.
            return Observable.just(new Response.Builder().statusCode(-1).error(e).build());
        }
    }
}
