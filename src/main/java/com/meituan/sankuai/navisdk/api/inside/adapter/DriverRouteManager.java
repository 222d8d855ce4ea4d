/*
 * Resolves a route id to its index by asking the INaviTbt service held in the CallManager. If that
 * service is not registered, the answer is -1. Otherwise the engine's getRouteIndexById result is
 * returned as is.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.interfaces.IDriverRouteManager;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;

/**
 * 司机端线路管理器
 */
public class DriverRouteManager implements IDriverRouteManager {

    @NonNull
    private final CallManager callManager;

    public DriverRouteManager(@NonNull CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public int findRouteIndex(String routeId) {
        // The service is looked up on every call, so a service registered or replaced later is
        // picked up.
        INaviTbt iNaviTbt = callManager.get(INaviTbt.class);
        if (iNaviTbt == null) {
            return -1;
        }
        return iNaviTbt.getRouteIndexById(routeId);
    }
}
