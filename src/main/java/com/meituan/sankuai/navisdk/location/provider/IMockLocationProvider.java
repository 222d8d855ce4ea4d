/*
 * Extends the provider contract with inputs for simulated movement: a speed in km/h and the
 * navigation paths or route points to travel along.
 */
package com.meituan.sankuai.navisdk.location.provider;

import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.Point;

import java.util.List;

public interface IMockLocationProvider extends ILocationProvider {
    void setMockSpeed(int speedKmh);
    void setNaviPaths(List<NaviPath> naviPaths, int mIndexNaviPath);
    void setRoutePoints(List<Point> routePoints);
}
