/*
 * Offers static notify helpers, one per route-calculation callback kind, each taking the
 * ICalculateRouteListener first and then that callback's data. Every body is empty, so a call has
 * no effect and reads none of its arguments, and a null listener is accepted.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;

import java.util.List;

/**
 * 算路回调的默认空实现。
 */
public final class CalcRouteCallbacks {

    public static void notifyRouteResult(ICalculateRouteListener listener, @NonNull CalcRouteResult result) {
    }

    public static void notifyRouteProgress(ICalculateRouteListener listener, int progress, int uiFlag) {
    }

    /**
     * One of three deprecated helpers, with failure and list update; only the result, progress and
     * success helpers are not deprecated.
     */
    @Deprecated
    public static void notifyRouteError(ICalculateRouteListener listener, NaviError error, int naviMode, int errorCode) {
    }

    @Deprecated
    public static void notifyRouteFailure(ICalculateRouteListener listener, int errorCode) {
    }

    public static void notifyRouteSuccess(ICalculateRouteListener listener, @NonNull CalcRouteResult result) {
    }

    @Deprecated
    public static void notifyRouteListUpdate(ICalculateRouteListener listener, @Nullable List paths, int source, int startRoadInfo) {
    }
}
