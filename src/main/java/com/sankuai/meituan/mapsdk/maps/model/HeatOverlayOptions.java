package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The options a heat overlay is added and updated with (IHeatOverlay.setOptions).
 */
public class HeatOverlayOptions {

    /**
     * How a heat map's points are drawn: as a heat map, or as honeycomb cells.
     */
    public enum HeatMapType {
        HEAT_MAP, HONEY_COMB
    }
}
