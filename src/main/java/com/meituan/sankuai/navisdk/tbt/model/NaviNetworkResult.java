/*
 * Carries a raw data string and its TraceInfo for a network response. toString logs only the data
 * length and trace identifiers, never the payload.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;

/**
 * Result for network result
 */
public class NaviNetworkResult {
    private String data;
    private TraceInfo traceInfo;

    public NaviNetworkResult() {
    }

    /**
     * Only data and traceInfo are stored.
     */
    public NaviNetworkResult(String data, TraceInfo traceInfo, String cachePath, int markOffset) {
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

    /**
     * Prints the data length instead of its contents, so "abcd" shows as data='4'. A null data or
     * traceInfo prints as null.
     */
    @Override
    public String toString() {
        return "NaviNetworkResult{" +
                "data='" + (data != null ? Integer.toString(data.length()) : "null") + '\'' +
                ", traceInfo=" + (traceInfo != null ? (" traceId: " + traceInfo.getTraceId() + " occasionInfo: " + traceInfo.occasionInfo) : "null") +
                '}';
    }
}
