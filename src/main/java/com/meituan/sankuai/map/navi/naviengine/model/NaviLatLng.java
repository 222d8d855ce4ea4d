/*
 * Holds a coordinate as two public mutable doubles, with getters and setters that check no range.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

/**
 * A latitude/longitude pair as the engine passes it.
 */
@Keep
public class NaviLatLng {
    public double latitude;
    public double longitude;

    public NaviLatLng() {
    }

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Prints both values with a comma and no space, e.g. NaviLatLng{39.9,116.4}.
        return "NaviLatLng{" + latitude + "," + longitude + "}";
    }
}
