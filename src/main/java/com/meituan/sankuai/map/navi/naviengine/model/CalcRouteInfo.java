/*
 * Mutable holder of an engine mode, a route type, a request id and a TraceInfo, each with a getter
 * and a setter.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class CalcRouteInfo {

    private int engineMode;

    private int routeType;

    private int reqId;

    private TraceInfo traceInfo;

    public CalcRouteInfo() {

    }

    /**
     * Parameter order is engineMode, reqId, routeType, which differs from the field order, so the
     * request id must be passed second. The no-argument form leaves the ints at 0 and traceInfo
     * null.
     */
    public CalcRouteInfo(int engineMode, int reqId, int routeType, TraceInfo traceInfo) {
        this.engineMode = engineMode;
        this.routeType = routeType;
        this.reqId = reqId;
        this.traceInfo = traceInfo;
    }

    public int getEngineMode() {
        return engineMode;
    }

    public int getReqId() {
        return reqId;
    }

    public int getRouteType() {
        return routeType;
    }

    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    public void setEngineMode(int engineMode) {
        this.engineMode = engineMode;
    }

    public void setReqId(int reqId) {
        this.reqId = reqId;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setTraceInfo(TraceInfo traceInfo) {
        this.traceInfo = traceInfo;
    }
}
