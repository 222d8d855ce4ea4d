/*
 * Extends the arc contract so an arc is defined by start, control and end points, set in one call
 * and read back one at a time.
 */
package com.sankuai.meituan.mapsdk.core.interfaces;

import com.sankuai.meituan.mapsdk.maps.interfaces.IArc;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public interface IArcExt extends IArc {

    public void setPoints(LatLng latLngStart, LatLng latLngControl, LatLng latLngEnd);

    public LatLng getStartPoint();

    public LatLng getControlPoint();

    public LatLng getEndPoint();
}
