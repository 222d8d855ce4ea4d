/*
 * Adapter for ICalculateRouteListener: the start, success and error callbacks are empty, so
 * subclasses override only what they need. The three other callbacks hand their arguments and this
 * listener to the matching CalcRouteCallbacks method.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;

import java.util.List;

public class DefaultCalculateRouteListener implements ICalculateRouteListener {

    @Override
    public void onCalculateRouteStart(int startRequestId, int startIndex) {
    }

    @Override
    public void onCalculateRouteSuccess(@NonNull CalcRouteResult result) {
    }

    @Override
    public void onCalculateRouteError(@NonNull CalcRouteResult result) {
    }

    /**
     * Repeats the interface's default forwarding. A subclass that overrides this without calling
     * super no longer reaches CalcRouteCallbacks.notifyRouteFailure.
     */
    @Override
    public void onRouteCalculateCode(int i) {
        CalcRouteCallbacks.notifyRouteFailure(this, i);
    }

    @Override
    public void onCalculateRouteNaviError(NaviError naviError, int startRequestId, int startIndex) {
        CalcRouteCallbacks.notifyRouteError(this, naviError, startRequestId, startIndex);
    }

    @Override
    public void onCalculateRoutePaths(List list, int startRequestId, int startIndex) {
        CalcRouteCallbacks.notifyRouteListUpdate(this, list, startRequestId, startIndex);
    }
}
