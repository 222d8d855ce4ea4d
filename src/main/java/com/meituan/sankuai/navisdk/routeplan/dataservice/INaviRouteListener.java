/*
 * Interface for the callbacks that RequestManager uses to deliver the outcome of a route-service
 * request. Success is reported only for an HTTP 200 response with a body. Failure is reported for
 * any other HTTP code, for no response, or for a transport error.
 */
package com.meituan.sankuai.navisdk.routeplan.dataservice;

import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.tbt.model.response.NaviRouteResponse;
import com.sankuai.meituan.retrofit2.Response;

public interface INaviRouteListener {

    void onRouteSuccess(int serverType, Response<NaviRouteResponse> response, NaviRouteOptions requestParams, TraceInfo traceInfo);

    /**
     * responseCode is the HTTP status when a response exists. It is -1 when no response arrived or
     * the call failed outright, and traceInfo is then null.
     */
    void onRouteFailure(int serverType, NaviError error, NaviRouteOptions requestParams, int responseCode, TraceInfo traceInfo);
}
