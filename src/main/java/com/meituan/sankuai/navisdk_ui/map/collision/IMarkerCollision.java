/*
 * Contract for registering markers for collision checks and asking whether a marker collides.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import com.sankuai.meituan.mapsdk.maps.model.Marker;

public interface IMarkerCollision {
    void addMarker(Marker marker);

    void removeMarker(Marker marker);

    boolean isColliding(Marker marker);
}
