/*
 * Converts a coordinate for a map coordinate type: it looks up the point's area code and, for type
 * 2 with code zero or type 1 with a nonzero code, runs the matching converter; any other
 * combination returns the input point as it is.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.mapcore.area.Area;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class LatLngFactory {

    public static LatLng convertLatLng(double latitude, double longitude, int mapCoordType) {
        LatLng original = new LatLng(latitude, longitude);
        int area = Area.getAreaCode(original);
        // Converters take (longitude, latitude) and return {longitude, latitude}
        if (mapCoordType == 2 && area == 0) {
            double[] result = CoordinateConverter.convertOutOfArea(longitude, latitude);
            return new LatLng(result[1], result[0]);
        } else if (mapCoordType == 1 && area != 0) {
            double[] result = CoordinateConverter.convertInArea(longitude, latitude);
            return new LatLng(result[1], result[0]);
        } else {
            return original;
        }
    }
}
