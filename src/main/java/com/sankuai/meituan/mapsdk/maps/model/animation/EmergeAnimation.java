package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * Grows a polyline from the end that stands at the start point.
 */
public class EmergeAnimation extends Animation {
    private final LatLng startPoint;

    public EmergeAnimation(LatLng startPoint) {
        super(AnimationType.EMERGE);
        this.startPoint = startPoint;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }
}
