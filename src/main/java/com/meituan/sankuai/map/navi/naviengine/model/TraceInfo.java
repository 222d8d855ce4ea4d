/*
 * Holds a trace id and an optional occasion-info string. The no-argument constructor sets traceId
 * to an empty string, and both it and the one-argument form leave occasionInfo null. The setters
 * accept null unchanged.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class TraceInfo {
    private String traceId;
    private String occasionInfo;

    public TraceInfo() {
        this.traceId = "";
    }

    public TraceInfo(String traceId) {
        this.traceId = traceId;
    }

    public TraceInfo(String traceId, String occasionInfo) {
        this.traceId = traceId;
        this.occasionInfo = occasionInfo;
    }

    public String getOccasionInfo() {
        return occasionInfo;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setOccasionInfo(String occasionInfo) {
        this.occasionInfo = occasionInfo;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
