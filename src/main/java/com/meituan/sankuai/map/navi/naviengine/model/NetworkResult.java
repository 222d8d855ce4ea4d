/*
 * Pairs a response string with the TraceInfo that goes with it. Both are set by the constructor,
 * can be replaced through setters, and are not checked for null.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

public class NetworkResult {
    @Keep
    String data;
    @Keep
    TraceInfo traceInfo;

    public NetworkResult(String data, TraceInfo traceInfo) {


        this.data = data;
        this.traceInfo = traceInfo;
    }

    public String getData() {
        return data;
    }

    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTraceInfo(TraceInfo traceInfo) {
        this.traceInfo = traceInfo;
    }


}
