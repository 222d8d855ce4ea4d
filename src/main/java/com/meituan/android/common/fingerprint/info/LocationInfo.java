package com.meituan.android.common.fingerprint.info;

/**
 * A location sample for the fingerprint: latitude and longitude in degrees.
 */
public class LocationInfo {

    private final double latitude;
    private final double longitude;

    public LocationInfo(double latitude, double longitude) {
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
