package com.sankuai.meituan.location.collector.utils;

import android.content.Context;
import android.location.Location;

public class LocationUtils2 {

    /**
     * A fix is valid when its coordinates are numbers within range and not the empty (0, 0).
     */
    public static boolean isValid(Context context, Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return false;
        }
        return lat != 0 || lng != 0;
    }
}
