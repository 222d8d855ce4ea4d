package com.sankuai.meituan.mapsdk.maps.model;

public class MapViewOptions {
    private CameraPosition cameraPosition;
    private CoordinateType coordinateType = CoordinateType.DEFAULT;

    public MapViewOptions setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
        return this;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public CoordinateType getCoordinateType() {
        return coordinateType;
    }
}
