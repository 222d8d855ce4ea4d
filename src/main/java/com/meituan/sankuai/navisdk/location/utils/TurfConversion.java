package com.meituan.sankuai.navisdk.location.utils;

import androidx.annotation.NonNull;

/**
 * Unit conversions for the spherical helpers in TurfMeasurement: degrees and radians, and lengths
 * on the earth's surface given as an angle at the earth's centre.
 */
public final class TurfConversion {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private TurfConversion() {
        throw new AssertionError("No Instances.");
    }

    public static double degreesToRadians(double degrees) {
        return (degrees % 360) * Math.PI / 180;
    }

    public static double radiansToDegrees(double radians) {
        return (radians % (2 * Math.PI)) * 180 / Math.PI;
    }

    /**
     * A length in the given unit as the angle it spans on the earth's surface.
     */
    public static double lengthToRadians(double distance, @NonNull String units) {
        return distance / earthRadiusIn(units);
    }

    /**
     * An angle at the earth's centre as the length it spans on the surface, in the given unit.
     */
    public static double radiansToLength(double radians, @NonNull String units) {
        return radians * earthRadiusIn(units);
    }

    private static double earthRadiusIn(String units) {
        switch (units) {
            case "meters":
            case "metres":
                return EARTH_RADIUS_METERS;
            case "kilometers":
            case "kilometres":
                return EARTH_RADIUS_METERS / 1000;
            case "miles":
                return EARTH_RADIUS_METERS / 1609.344;
            case "nauticalmiles":
                return EARTH_RADIUS_METERS / 1852;
            case "radians":
                return 1;
            case "degrees":
                return 180 / Math.PI;
            default:
                throw new IllegalArgumentException("Unknown unit: " + units);
        }
    }
}
