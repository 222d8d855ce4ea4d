/*
 * Heat overlay element configured by HeatOverlayOptions, exposing its radius and points.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public interface IHeatOverlay extends IMapElement {

    void setOptions(HeatOverlayOptions options);

    int getRadius();

    /**
     * getPoints may return null, so callers must check it.
     */
    @Nullable
    List<LatLng> getPoints();

}
