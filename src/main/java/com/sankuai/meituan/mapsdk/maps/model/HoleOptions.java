package com.sankuai.meituan.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A hole cut out of a polygon: the ring of points around it.
 */
public class HoleOptions extends BaseHoleOptions {
    private final List<LatLng> points = new ArrayList<>();

    public HoleOptions addAll(Iterable<LatLng> latLngs) {
        if (latLngs != null) {
            for (LatLng latLng : latLngs) {
                points.add(latLng);
            }
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
