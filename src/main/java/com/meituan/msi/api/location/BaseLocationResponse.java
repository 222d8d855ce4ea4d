/*
 * Copies each position field of an MsiLocation one for one into a response object, so an answer
 * can carry the fix's position without the rest of the location.
 */
package com.meituan.msi.api.location;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The position part of a location answer, as the fix gave it.
 */
@MsiSupport
public class BaseLocationResponse {
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float accuracy;
    public float horizontalAccuracy;
    public String provider;
    public long time;

    /**
     * The location must not be null; every field is read from it directly, once.
     */
    public BaseLocationResponse(MsiLocation location) {
        latitude = location.latitude;
        longitude = location.longitude;
        altitude = location.altitude;
        speed = location.speed;
        accuracy = location.accuracy;
        horizontalAccuracy = location.horizontalAccuracy;
        provider = location.provider;
        time = location.time;
    }
}
