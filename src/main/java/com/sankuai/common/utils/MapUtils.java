/*
 * Geographic helpers on Android Location and PointF: great-circle distance in meters, parsing
 * "x,y" text into a point, and building a Location from coordinates.
 */
package com.sankuai.common.utils;

import android.graphics.PointF;
import android.location.Location;
import android.text.TextUtils;

public class MapUtils {

    private static final double earthRadius = 6378137; // meter

    public static double distanceBetween(Location start, Location end) {
        double radLat1 = toRadians(start.getLatitude());
        double radLon1 = toRadians(start.getLongitude());
        double radLat2 = toRadians(end.getLatitude());
        double radLon2 = toRadians(end.getLongitude());
        // Haversine formula on a sphere of radius earthRadius, using the half-angle sines of the
        // latitude and longitude differences in radians.
        double distance = earthRadius * 2 * Math.asin(Math.sqrt(Math
                .pow(Math.sin((radLat1 - radLat2) / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin((radLon1 - radLon2) / 2), 2)));
        // Scaling by 10000, rounding and dividing back keeps four decimal places, so 1234.567891 m
        // becomes 1234.5679.
        distance *= 10000;
        return Math.round(distance) / 10000.0;
    }

    public static PointF parsePoint(String point) {
        if (point == null) {
            return null;
        }

        String[] s = point.split(",");
        if (s.length < 2) {
            return null;
        }
        float x = 0f, y = 0f;
        if (TextUtils.isEmpty(s[0]) || TextUtils.isEmpty(s[1])) {
            return null;
        }
        try {
            x = Float.parseFloat(s[0]);
            y = Float.parseFloat(s[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Values under 0.1 are rejected, so "0,5" or "-3,2" give null.
        if (x < 0.1f || y < 0.1f) {
            return null;
        }
        return new PointF(x, y);
    }

    public static Location createLocation(double lat, double lgt) {
        Location loc = new Location("gps");
        loc.setLatitude(lat);
        loc.setLongitude(lgt);
        return loc;
    }

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

}
