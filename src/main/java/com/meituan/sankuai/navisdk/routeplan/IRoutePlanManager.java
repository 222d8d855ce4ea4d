/*
 * Declares the route-planning contract: starting and controlling calculation with options and
 * mode, feeding engine and network route data in, and receiving results or errors as callbacks.
 * Implementations also expose the current route options and mode, which RouteGuideManager reads to
 * decide whether road conditions are kept.
 */
package com.meituan.sankuai.navisdk.routeplan;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.CalcRouteInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviCalculateRouteData;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.List;

public interface IRoutePlanManager {
    void calculateRoute(@NonNull NaviRouteOptions options);

    void onRoutesUpdated(List<NaviPath> naviPaths);

    void onRouteCalculateError(NaviError error, @NonNull CalcRouteInfo routeInfo);

    void updateRouteOptions(NaviRouteOptions options);

    void onRouteCalculated(List<NaviPath> naviPaths, @NonNull CalcRouteInfo routerInfo);

    NaviRouteOptions getRouteOptions();

    void init();

    /**
     * Takes calculated route data with an engine type and returns an int result defined by the
     * implementation.
     */
    int processCalculateRouteData(NaviCalculateRouteData data, int tbtType);

    int setRouteData(PathInfo protoPathDetail, NetworkResult networkResult);

    void feedTraceData(int count, byte[] data, int guideType, TraceInfo traceInfo);

    void restartRoutePlan();

    void stopRoutePlan();

    void setRouteType(int type);

    void setRouteMode(NaviRouteMode mode);

    /**
     * RouteGuideManager reads this on every road-condition update, and only Driving keeps link
     * conditions.
     */
    NaviRouteMode getRouteMode();

    void onRouteRecalculateError(NaviError error, int errorCode, int recalculateId, TraceInfo traceInfo);
}
