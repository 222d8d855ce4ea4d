/*
 * Routes network request results back into the route planner obtained from the CallManager.
 * dispatchResult first checks whether the result code appears in RoutePlanManager.proxiedReqIds;
 * if it does, that entry is removed and nothing else happens. Otherwise a data type of 200 feeds
 * the data and trace info to feedTraceData. Anything else is reported as a recalculation error,
 * and a null result is fed as -1 and null values.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviRequestProxy;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IRequestProxyManager;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRequestResult;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.routeplan.IRoutePlanManager;
import com.meituan.sankuai.navisdk.routeplan.RoutePlanManager;

import java.util.Set;

public class RequestProxyManager implements IRequestProxyManager {
    private INaviRequestProxy requestProxy;

    @NonNull
    private final CallManager callManager;

    public RequestProxyManager(@NonNull CallManager callManager) {
        this.callManager = callManager;
    }

    private void handleRequestFailure(NaviRequestResult naviRequestResult) {
        if (naviRequestResult == null) {
            callManager.get(IRoutePlanManager.class).feedTraceData(-1, null, -1, null);
            return;
        }

        // Error code 10100 with the data type in the message, so data type 404 gives "network code
        // 404", while the result code and trace info travel as separate arguments.
        NaviError error = new NaviError(10100, "network code " + naviRequestResult.getDataType());
        callManager
                .get(IRoutePlanManager.class)
                .onRouteRecalculateError(error, naviRequestResult.getResultCode(),
                        naviRequestResult.getDataType(), naviRequestResult.getTraceInfo());
    }

    private void handleRequestSuccess(NaviRequestResult naviRequestResult) {
        if (naviRequestResult == null) {
            callManager.get(IRoutePlanManager.class).feedTraceData(-1, null, -1, null);
            return;
        }
        callManager
                .get(IRoutePlanManager.class)
                .feedTraceData(naviRequestResult.getDataType(),
                        naviRequestResult.getData(), naviRequestResult.getResultCode(),
                        naviRequestResult.getTraceInfo());
    }

    @Override
    public void dispatchResult(NaviRequestResult naviRequestResult) {
        Set<Integer> reqIds = RoutePlanManager.proxiedReqIds;
        // Set.remove takes an Object, so the int result code is boxed and removed as a value, not
        // as an index.
        if (reqIds != null && naviRequestResult != null && reqIds.contains(naviRequestResult.getResultCode())) {
            // 已登记的请求只移除登记，不再分发结果
            reqIds.remove(naviRequestResult.getResultCode());
        } else if (naviRequestResult != null
                && naviRequestResult.getDataType() == 200) {
            handleRequestSuccess(naviRequestResult);
        } else {
            handleRequestFailure(naviRequestResult);
        }
    }

    @Override
    public void registerProxy(INaviRequestProxy requestProxy) {
        // The proxy is only stored here; getRequestProxy returns null until this is called.
        this.requestProxy = requestProxy;
    }

    public INaviRequestProxy getRequestProxy() {
        return requestProxy;
    }
}
