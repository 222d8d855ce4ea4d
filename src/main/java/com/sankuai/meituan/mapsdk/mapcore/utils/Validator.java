/*
 * Null-safe checks on map values before they are used. The coordinate check requires a finite
 * latitude in [-90, 90] and a finite longitude in [-180, 180], and the camera and bounds checks
 * build on it.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.graphics.Point;
import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

import java.util.List;

public class Validator {

    public static boolean isValidCameraPosition(CameraPosition position) {
        // Needs a non-null position, a valid target and a finite zoom, tilt and bearing.
        return position != null &&
                isValidLatLng(position.target) &&
                !Float.isNaN(position.zoom) && !Float.isInfinite(position.zoom) &&
                !Float.isNaN(position.tilt) && !Float.isInfinite(position.tilt) &&
                !Float.isNaN(position.bearing) && !Float.isInfinite(position.bearing);
    }

    public static boolean isValidLatLng(LatLng latLng) {
        return latLng != null && latLng.longitude >= -180 && latLng.longitude <= 180 && !Double.isNaN(latLng.longitude) && !Double.isInfinite(latLng.longitude) && latLng.latitude >= -90 && latLng.latitude <= 90 && !Double.isNaN(latLng.latitude) && !Double.isInfinite(latLng.latitude);
    }

    public static boolean isValidBounds(LatLngBounds latLngBounds) {
        // Checks each corner on its own; the southwest and northeast corners are not compared with
        // each other.
        return latLngBounds != null && isValidLatLng(latLngBounds.southwest) && isValidLatLng(latLngBounds.northeast);
    }

    public static boolean isOnAxis(LatLng latLng) {
        // True when the point lies on the equator or the prime meridian; -0.0 counts as zero.
        return latLng != null && (Math.abs(latLng.latitude) == 0.0 || Math.abs(latLng.longitude) == 0.0);
    }

    public static boolean isValidPoint(Point point) {
        // Any point is accepted whatever its coordinates; only null fails.
        return point != null;
    }

    public static boolean isValidPointF(PointF point) {
        return point != null;
    }

    public static boolean isNotEmpty(List<LatLng> latLngList){
        // An empty list fails just as null does.
        return latLngList != null && latLngList.size() > 0;
    }

    public static boolean isNonZero(long id){
        // Only zero fails; negative ids pass.
        return  id != 0L;
    }

}
