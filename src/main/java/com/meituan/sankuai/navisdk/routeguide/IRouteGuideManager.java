/*
 * Declares the route-guide operations: switching multi-path navigation mode and applying
 * road-condition data to routes and trace info.
 */
package com.meituan.sankuai.navisdk.routeguide;

import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;

public interface IRouteGuideManager {
    void updateMultiPathsNaviMode();

    void refreshRoadCondition(TraceInfo traceInfos);

    void updateRoadConditions(NaviPath naviPath);
}
