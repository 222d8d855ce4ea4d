package com.sankuai.android.spawn.utils;

import android.location.Location;

/**
 * Distances between locations.
 */
public class DistanceFormat {

    /** Metres from the given point to the location. */
    public static float getDistance(double latitude, double longitude, Location location) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }
}
