/*
 * Mutable holder that pairs the map marker of a route-name bubble with the descriptor of its
 * candidate positions, so both can be passed around and replaced together.
 */
package com.meituan.sankuai.navisdk_ui.map.routename;

import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

public class RouteNameBubbleShowInfo {
    private Marker marker;
    private NaviMarkerDescriptor descriptor;
    /**
     * Neither argument is checked, so either may be null until set later.
     */
    public RouteNameBubbleShowInfo(Marker marker, NaviMarkerDescriptor descriptor){
        this.marker = marker;
        this.descriptor = descriptor;
    }

    public NaviMarkerDescriptor getDescriptor() {
        return descriptor;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setDescriptor(NaviMarkerDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
