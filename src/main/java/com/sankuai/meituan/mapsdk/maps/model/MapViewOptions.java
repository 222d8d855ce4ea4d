/*
 * Options a map view is created with: an initial camera (null until set), a coordinate type and
 * whether the logo is hidden; the setters return this for chaining.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public class MapViewOptions {
    private CameraPosition cameraPosition;
    /**
     * There is no setter for this field, so it always stays DEFAULT.
     */
    private CoordinateType coordinateType = CoordinateType.DEFAULT;
    private boolean logoHidden;

    /** The map shows no logo. */
    public MapViewOptions setLogoHidden(boolean logoHidden) {
        this.logoHidden = logoHidden;
        return this;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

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
