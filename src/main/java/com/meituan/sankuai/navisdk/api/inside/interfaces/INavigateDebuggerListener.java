/*
 * Callbacks from the navigation debugger for location debug points tagged by LocType, log lines,
 * automatic map zoom, point batches, polyline building, location provider switches and debug
 * toggling. DefaultNavigateDebuggerListener supplies empty versions of most of them.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.List;

public interface INavigateDebuggerListener {

    /**
     * 定位调试信息
     * @param locType 定位类型
     * @param color 颜色
     * @param location 定位点
     * @param isDr 是否为DR
     */
    void onLocationDebug(LocType locType, int color, LatLng location, boolean isDr);

    /**
     * 打印日志
     */
    void onDebugLog(String tag, String content);

    /**
     * 打印自动缩放信息
     */
    void onAutoMapZoom(AutoMapZoom autoZoom);

    /**
     * 点位调试
     */
    void onPointsDebug(NaviPoint[] naviPoints, Object type);

    /**
     * 将点位构造成 Polyline
     */
    Polyline buildDebugPolyline(List<LatLng> shapes);

    /**
     * 切换定位源
     */
    void onLocationProviderChanged(ILocationManager.LocationProviderType type, MtLocation loc);

    /**
     * Carries the new debug state; DefaultNavigateDebuggerListener forwards it to
     * NaviDebuggerCallbacks.
     */
    void onDebugToggle(boolean enabled);

    /**
     * Kinds passed as locType to onLocationDebug and to INavigateDebugger.logLocation.
     */
    public enum LocType {
        USING_LOC,// 正在使用的定位点
        NAVI_INFO_LOC,// 导航信息的定位点
        NAVI_INFO_COOR,// MatchLoc
        NAVI_NEXT_COOR,// NextLoc
        NAVI_AUTO_ROTATION,
        NAVI_AUTO_CONVEX,// convexLoc
        NAVI_AUTO_CONCAVE,// concaveLoc
        NAVI_POINTS// 地图传点
    }
}
