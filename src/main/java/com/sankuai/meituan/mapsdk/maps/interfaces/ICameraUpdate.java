/*
 * Read-only view of a camera change: an untyped parameter, four paddings, zoom, bounds, a full
 * camera position and tilt.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public interface ICameraUpdate {

    Object getParam();

    int getPaddingLeft();

    int getPaddingRight();

    int getPaddingTop();

    int getPaddingBottom();

    float getZoom();

    LatLngBounds getBounds();

    CameraPosition getCameraPosition();

    float getTilt();

}
