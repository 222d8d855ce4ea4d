/*
 * Holds a list of LatLng points with a closed flag, an optional bounds and an optional clip rect.
 * Built from bounds, it fills the list at once with the box's corners as a five-point ring; built
 * with only the flag, it starts empty. Callers read the list through getPoints, which returns the
 * live list.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.graphics.Rect;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class LatLngPolygon {
    private final List<LatLng> points = new ArrayList<>();
    private LatLngBounds bounds;
    /**
     * Stored from the constructor and public, but not read by this class.
     */
    public Rect clipRect;
    private boolean closed;

    public LatLngPolygon(boolean isClosed) {
        this.closed = isClosed;
    }

    public LatLngPolygon(LatLngBounds bounds, boolean isClosed) {
        this(bounds, isClosed, null);
    }

    public LatLngPolygon(LatLngBounds bounds, boolean isClosed, Rect clipRect) {
        this.closed = isClosed;
        this.bounds = bounds;
        this.clipRect = clipRect;
        buildCorners();
    }

    /**
     * Appends southwest, northwest, northeast, southeast, then southwest again, so the ring ends
     * where it starts; each call appends five more points, and a null bounds adds none.
     */
    public void buildCorners() {
        if (bounds == null) {
            return;
        }
        LatLng right = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
        LatLng up = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
        points.add(bounds.southwest);
        points.add(up);
        points.add(bounds.northeast);
        points.add(right);
        points.add(bounds.southwest);
    }

    /**
     * Returns the backing list itself, so changes by callers show up here.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isClosed() {
        return closed;
    }

}
