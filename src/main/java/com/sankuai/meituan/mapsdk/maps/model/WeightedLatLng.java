/*
 * Pairs a point with a double intensity. The one-argument constructor gives intensity 1.0, so
 * unweighted points all count the same.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A heat map point with its weight.
 */
public class WeightedLatLng {
    public final LatLng latLng;
    public final double intensity;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        this.intensity = intensity;
    }

    public WeightedLatLng(LatLng latLng) {
        this(latLng, 1.0);
    }
}
