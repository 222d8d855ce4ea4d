// Stand-in for the native map SDK's MapViewOptions: creation options of a map view (its first camera).
package com.sankuai.meituan.mapsdk.maps.model;

public class MapViewOptions {
    private CameraPosition cameraPosition;

    public MapViewOptions setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
        return this;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
