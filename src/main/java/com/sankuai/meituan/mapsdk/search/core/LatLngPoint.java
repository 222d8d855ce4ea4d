/*
 * An immutable latitude and longitude pair. Both doubles are fixed in the constructor and only
 * read back, with no range check, so any double is kept.
 */
package com.sankuai.meituan.mapsdk.search.core;

/** A point of a search query or answer. */
public class LatLngPoint {
    private final double latitude;
    private final double longitude;

    public LatLngPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
