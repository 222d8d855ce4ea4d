package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * The map that the SDK's own helpers (padding holder, custom location) work on.
 */
public interface IMTMap {

    /**
     * Puts the camera target at this pixel of the map view.
     */
    void setCenterPoint(float x, float y);
}
