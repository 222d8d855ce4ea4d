/*
 * Base for INavigateDebuggerListener: the location, log, point and provider callbacks do nothing,
 * and buildDebugPolyline returns null. Only onAutoMapZoom and onDebugToggle forward, each passing
 * this listener and its argument to a NaviDebuggerCallbacks method.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.List;

public class DefaultNavigateDebuggerListener implements INavigateDebuggerListener {

    @Override
    public void onLocationDebug(LocType locType, int color, LatLng location, boolean isDr) {

    }

    @Override
    public void onDebugLog(String tag, String content) {

    }

    @Override
    public void onAutoMapZoom(AutoMapZoom autoZoom) {
        NaviDebuggerCallbacks.notifyMapZoomChanged(this, autoZoom);
    }

    @Override
    public void onPointsDebug(NaviPoint[] points, Object type) {

    }

    /**
     * Returns null, so callers get no polyline unless a subclass builds one from the shapes.
     */
    @Override
    public Polyline buildDebugPolyline(List<LatLng> shapes) {
        return null;
    }

    @Override
    public void onLocationProviderChanged(ILocationManager.LocationProviderType type, MtLocation loc) {

    }

    /**
     * Passes the enable flag on unchanged; an override that skips super no longer reaches
     * notifyDebugFlagChanged.
     */
    @Override
    public void onDebugToggle(boolean enable) {
        NaviDebuggerCallbacks.notifyDebugFlagChanged(this, enable);
    }
}
