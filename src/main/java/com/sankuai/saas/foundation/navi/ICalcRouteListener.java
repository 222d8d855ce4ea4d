/*
 * Receives the outcome of NaviManager.calculateRoute as either success or error, with the SDK
 * route result.
 */
package com.sankuai.saas.foundation.navi;

import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;

public interface ICalcRouteListener {
    void onCalculateRouteSuccess(CalcRouteResult result);

    void onCalculateRouteError(CalcRouteResult result);
}
