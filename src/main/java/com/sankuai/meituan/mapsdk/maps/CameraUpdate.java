package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public class CameraUpdate {
    private final CameraPosition cameraPosition;
    private final LatLngBounds bounds;
    private final int[] padding;

    CameraUpdate(CameraPosition cameraPosition, LatLngBounds bounds, int[] padding) {
        this.cameraPosition = cameraPosition;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The target position, or null for an update that fits bounds.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * left, right, top, bottom
     */
    public int[] getPadding() {
        return padding;
    }
}
