/*
 * Immutable latitude/longitude pair whose string constructor falls back to 0 for any coordinate
 * that does not parse.
 */
package com.sankuai.saas.foundation.navi.models;

public class NaviPoint {
    private final double latitude;
    private final double longitude;

    public NaviPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Each coordinate is parsed on its own, so "31.2" with "abc" yields (31.2, 0).
     * Double.parseDouble(null) throws NullPointerException rather than NumberFormatException, so
     * null strings are not caught here.
     */
    public NaviPoint(String latitude, String longitude) {
        this.latitude = safeParseDouble(latitude, 0d);
        this.longitude = safeParseDouble(longitude, 0d);
    }

    private double safeParseDouble(String latitude, double defaultValue) {
        try {
            return Double.parseDouble(latitude);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
