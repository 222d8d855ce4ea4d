/*
 * Pairs a route's path info with its network result, built either from the two objects directly or
 * by converting the API-side route data through ConvertUtils.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;

public class NaviRouteData {
    private NaviPathInfo pathInfo;
    private NaviNetworkResult networkResult;

    public NaviRouteData(NaviPathInfo pathInfo, NaviNetworkResult networkResult) {
        this.pathInfo = pathInfo;
        this.networkResult = networkResult;
    }

    public NaviRouteData(ApiClass.NaviRouteData naviRouteData) {
        // Both fields come from converter calls, so what a null part of the source yields is up to
        // ConvertUtils.
        pathInfo = ConvertUtils.startParamsToNaviPathInfo(naviRouteData.naviPathInfo);
        networkResult = ConvertUtils.fromApiNetworkResult(naviRouteData.naviNetworkResult);
    }

    public NaviNetworkResult getNetworkResult() {
        return networkResult;
    }

    public NaviPathInfo getPathInfo() {
        return pathInfo;
    }

    public void setNetworkResult(NaviNetworkResult networkResult) {
        this.networkResult = networkResult;
    }

    public void setPathInfo(NaviPathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }
}
