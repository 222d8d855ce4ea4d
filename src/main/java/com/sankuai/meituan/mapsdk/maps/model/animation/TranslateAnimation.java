package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * Moves a marker from where it stands to a position.
 */
public class TranslateAnimation extends Animation {
    private final LatLng toPosition;

    public TranslateAnimation(LatLng toPosition) {
        super(AnimationType.TRANSLATE);
        this.toPosition = toPosition;
    }

    public LatLng getToPosition() {
        return toPosition;
    }
}
