// Stand-in for the native map SDK's VisibleRegion: the area of the map currently on screen.
package com.sankuai.meituan.mapsdk.maps.model;

public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }
}
