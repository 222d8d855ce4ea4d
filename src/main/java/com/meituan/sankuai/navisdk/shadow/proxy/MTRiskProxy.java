/*
 * Exposes a risk-control check and request interceptors for both the RxInterceptor pipeline and
 * OkHttp 3, all built with AppProxy's stored context.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;

import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.risk.mtretrofit.MTRisk;
import com.meituan.android.risk.mtretrofit.interceptors.NVCandyInterceptor;
import com.meituan.android.risk.mtretrofit.interceptors.Ok3CandyInterceptor;

import okhttp3.Interceptor;

@Keep
public class MTRiskProxy {

    public static final int NETWORK_MT = 0;
    public static final int NETWORK_MAPI = 1;

    public static boolean isAvailable(Context context, int networkType) {
        // The context parameters here and in the two methods below are ignored in favour of
        // AppProxy.getContext(), so AppProxy.setContext must run first.
        return MTRisk.shouldInterceptByType(AppProxy.getContext(), networkType);
    }

    public static RxInterceptor getNvCandyRxInterceptor(Context context){
        return new NVCandyInterceptor(AppProxy.getContext());
    }

    public static Interceptor getOk3CandyInterceptor(Context context){
        return new Ok3CandyInterceptor(AppProxy.getContext());
    }
}
