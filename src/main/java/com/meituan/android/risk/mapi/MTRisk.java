/*
 * Entry point for callers to ask whether risk handling applies for a network stack. Both methods
 * delegate to the shared strategy manager singleton: one takes the enum, and the other takes an
 * int code.
 */
package com.meituan.android.risk.mapi;

import android.content.Context;

import com.meituan.android.risk.mapi.strategy.RiskStrategyManager;

/**
 * Desc: 上层业务入口
 */
public class MTRisk {

    public static final int TYPE_MT = 0;

    public static final int TYPE_MAPI = 1;

    /**
     * Only a type equal to MT's ordinal (0, matching TYPE_MT) selects MT. Every other value,
     * including TYPE_MAPI and unknown numbers such as 7, falls back to MAPI.
     */
    public static boolean checkRiskByType(Context context, int type) {
        NETWORK network = NETWORK.MAPI;
        if (type == NETWORK.MT.ordinal()) {
            network = NETWORK.MT;
        }
        return RiskStrategyManager.getInstance().isAvailable(context, network);
    }

    public static boolean checkRisk(Context context, NETWORK networkInterface) {
        RiskStrategyManager strategyManager = RiskStrategyManager.getInstance();
        return strategyManager.isAvailable(context, networkInterface);
    }

    public enum NETWORK {
        MT,
        MAPI
    }
}
