/*
 * Static helpers for map math: a haversine distance between two points and a float clamp, both
 * pure functions with no shared state.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class MapUtils {
    /**
     * Radius in metres of the sphere the distance is measured on; every distance scales with it.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Great-circle distance in metres (haversine); 0 when either point is null.
     */
    public static float calculateDistance(LatLng from, LatLng to) {
        if (from == null || to == null) return 0f;
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Math.min(1, ...) stops rounding from pushing sqrt(h) above 1, where asin would give NaN;
        // two identical points give h 0 and a distance of 0.
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /**
     * The value held within [min, max].
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
