/*
 * Holds the outcome of a route calculation: the candidate paths, an int status, a source type,
 * trace info and an optional error. Every field starts as null or 0 and is filled in through its
 * own setter. The setters impose no link between status, paths and error, so a reader checks each
 * one on its own.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;

import java.util.List;

public class CalcRouteResult {

    /**
     * Nullable: stays null until setPaths runs, so callers must check it before iterating.
     */
    @Nullable
    private List<NaviPath> paths;

    private int status;
    private int sourceType;
    private ApiClass.TraceInfo traceInfo;
    private NaviError error;

    public NaviError getError() {
        return error;
    }

    @Nullable
    public List<NaviPath> getPaths() {
        return paths;
    }

    public int getStatus() {
        return status;
    }

    public int getSourceType() {
        return sourceType;
    }

    public ApiClass.TraceInfo getTraceInfo() {
        return traceInfo;
    }

    public void setError(NaviError error) {
        this.error = error;
    }

    public void setPaths(List<NaviPath> paths) {
        this.paths = paths;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTraceInfo(ApiClass.TraceInfo traceInfo) {
        this.traceInfo = traceInfo;
    }
}
