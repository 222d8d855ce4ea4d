/*
 * Result of a route plan: basic info carrying the request id, driver route info and trace info.
 * Each is set and read through plain accessors and is null until set.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;

@Keep
public class NaviRoutePlanResult {
    private BasicInfo mBasicInfo;
    private DriverRouteInfo mDriverRouteInfo;
    private TraceInfo traceInfo;

    public BasicInfo getBasicInfo() {
        return mBasicInfo;
    }

    public DriverRouteInfo getDriverRouteInfo() {
        return mDriverRouteInfo;
    }

    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    public void setBasicInfo(BasicInfo mBasicInfo) {
        this.mBasicInfo = mBasicInfo;
    }

    public void setDriverRouteInfo(DriverRouteInfo mDriverRouteInfo) {
        this.mDriverRouteInfo = mDriverRouteInfo;
    }

    public void setTraceInfo(TraceInfo traceInfo) {
        this.traceInfo = traceInfo;
    }

    @Keep
    public static class BasicInfo {
        private String mRequestId;

        public String getRequestId() {
            return mRequestId;
        }

        public void setRequestId(String requestId) {
            mRequestId = requestId;
        }
    }
}
