/*
 * Read-only access to one location fix: accuracy, altitude, bearing, position and speed.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public interface MapLocation {
    float getAccuracy();

    double getAltitude();

    float getBearing();

    double getLatitude();

    double getLongitude();

    float getSpeed();
}
