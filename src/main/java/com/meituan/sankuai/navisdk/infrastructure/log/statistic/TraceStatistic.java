package com.meituan.sankuai.navisdk.infrastructure.log.statistic;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoutePlanResult;

import java.util.Map;

/**
 * Adds trace ids to a statistic entity's parameters, one from the current route's plan result and
 * one from the navigator's internal data.
 */
public class TraceStatistic {
    private static final String KEY_MAIN_ROUTE_TRACE = "common_trace_info_main_route";
    private static final String KEY_REQUEST_TRACE = "common_trace_info_request";

    /**
     * 以 {@link StatisticEntity} 中参数的形式，添加追踪信息
     */
    public static void attachTraceInfo(StatisticEntity statisticEntity) {
        // A value already present and non-null is kept. A null value from an earlier call is
        // looked up again.
        if (statisticEntity == null) {
            return;
        }
        Map<String, Object> params = statisticEntity.getParams();
        if (params.get(KEY_MAIN_ROUTE_TRACE) == null) {
            params.put(KEY_MAIN_ROUTE_TRACE, mainRouteTraceId());
        }
        if (params.get(KEY_REQUEST_TRACE) == null) {
            params.put(KEY_REQUEST_TRACE, requestTraceId());
        }
    }

    /**
     * Returns null if the current path, its plan result or its trace info is missing, and a null
     * value is still put into params.
     */
    private static String mainRouteTraceId() {
        NaviPath currentPath = Navigator.getInstance().getCurrentPath();
        if (currentPath == null) {
            return null;
        }
        NaviRoutePlanResult planResult = currentPath.routePlanResult;
        if (planResult == null) return null;

        TraceInfo traceInfo = planResult.getTraceInfo();
        if (traceInfo == null) {
            return null;
        }
        return traceInfo.getTraceId();
    }

    private static String requestTraceId() {
        TraceInfo currentTrace = Navigator.getInstance().getInternalData().getTraceInfo();
        if (currentTrace == null) {
            return null;
        }
        return currentTrace.getTraceId();
    }
}
