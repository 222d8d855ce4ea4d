/*
 * Answers whether a network channel should be intercepted by asking the RiskStrategyManager
 * singleton with the caller's context. All three static methods give the same answer and differ
 * only in how the channel is passed in.
 */
package com.meituan.android.risk.mtretrofit;

import android.content.Context;

import com.meituan.android.risk.mtretrofit.strategy.RiskStrategyManager;

public class MTRisk {

    // network type values, equal to the ordinals of NETWORK
    public static final int MT_TYPE = 0;
    public static final int MAPI_TYPE = 1;


    public static boolean shouldInterceptByType(Context context, int networkType) {

        // Only MT_TYPE (0) maps to MT. Any other int, such as 1 or 5, is treated as MAPI.
        NETWORK network = (networkType == MT_TYPE) ? NETWORK.MT : NETWORK.MAPI;
        return RiskStrategyManager.getInstance().isNetworkEnabled(context, network);
    }

    public static boolean shouldIntercept(Context context, NETWORK network) {
        return RiskStrategyManager.getInstance().isNetworkEnabled(context, network);
    }

    public static boolean checkNetwork(Context context, NETWORK network) {
        return RiskStrategyManager.getInstance().isNetworkEnabled(context, network);
    }

    public enum NETWORK {
        MT,
        MAPI
    }
}
