/*
 * Composite listener that forwards each INavigateDebuggerListener callback to every added listener
 * in insertion order. Polyline builds are combined by keeping the last non-null result. The list
 * is a plain ArrayList, and no method takes a lock.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class NavigateDebuggerListenerCollection implements INavigateDebuggerListener {
    @NonNull
    private final List<INavigateDebuggerListener> listeners = new ArrayList<>();

    @Override
    public void onAutoMapZoom(AutoMapZoom param) {
        // Each loop re-reads size() and uses index access, so changing the list from inside a
        // callback throws no ConcurrentModificationException.
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onAutoMapZoom(param);
        }
    }

    @Override
    public void onDebugToggle(boolean enabled) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onDebugToggle(enabled);
        }
    }

    @Override
    public void onLocationDebug(LocType locType, int type, LatLng latLng, boolean isLocated) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onLocationDebug(locType, type, latLng, isLocated);
        }
    }

    @Override
    public void onDebugLog(String s, String s1) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onDebugLog(s, s1);
        }
    }

    @Override
    public void onPointsDebug(NaviPoint[] pt, Object extra) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onPointsDebug(pt, extra);
        }
    }

    /**
     * Every listener is asked, even after a non-null result, and the last non-null one wins; for
     * example, results null, A, B give B. Null is returned when the list is empty or every
     * listener returns null.
     */
    @Override
    public Polyline buildDebugPolyline(List<LatLng> pt) {
        Polyline polyline = null;
        for (int i = 0; i < listeners.size(); ++i) {
            Polyline result = listeners.get(i).buildDebugPolyline(pt);
            if (result != null) {
                polyline = result;
            }
        }
        return polyline;
    }

    @Override
    public void onLocationProviderChanged(ILocationManager.LocationProviderType type, MtLocation loc) {
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onLocationProviderChanged(type, loc);
        }
    }

    /**
     * Duplicates are allowed: a listener added twice receives each callback twice, and
     * removeListener removes only one occurrence.
     */
    public void addListener(INavigateDebuggerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(INavigateDebuggerListener listener) {
        listeners.remove(listener);
    }
}
