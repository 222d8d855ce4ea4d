/*
 * Pairs a screen point with a geographic position and an index, all held in public mutable fields.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Point;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class LocationPoint {

    public int index;

    public Point screenPoint;

    public LatLng latLng;


    public LocationPoint() {
    }

    public LocationPoint(Point screenPoint, LatLng latLng) {
        this.screenPoint = screenPoint;
        this.latLng = latLng;
    }

    /**
     * Null-safe accessors: a null LocationPoint gives null instead of throwing.
     */
    public static LatLng getLatLng(LocationPoint locationPoint) {
        return locationPoint == null ? null : locationPoint.latLng;
    }

    public static Point getScreenPoint(LocationPoint locationPoint) {
        return locationPoint == null ? null : locationPoint.screenPoint;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
