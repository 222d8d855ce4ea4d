/*
 * Converts between latitude/longitude and planar points on a square world of side worldSize, using
 * the spherical Mercator projection; toPoint and toLatLng are inverses of each other. x grows
 * eastward, from 0 at longitude -180 to worldSize at longitude 180. y grows southward, with the
 * equator at worldSize/2.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;

public class SphericalMercatorProjection {

    public static final double EQUATORIAL_RADIUS = 6378000; // in metres
    /**
     * A world whose side equals the equatorial circumference, about 40,074,156, so one point unit
     * is one metre along the equator.
     */
    public static final SphericalMercatorProjection WORLD_PROJECTION = new SphericalMercatorProjection(
            2d * Math.PI * EQUATORIAL_RADIUS);
    public final double worldSize;

    public SphericalMercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    /**
     * 将point转换为对应经纬度
     */
    public LatLng toLatLng(PointD point) {
        if (point == null) {
            return null;
        }
        double x = point.x;
        double y = point.y;
        // Example: y = worldSize/2 gives exp(0) = 1 and atan(1)·2 = 90°, so the latitude is 90 -
        // 90 = 0.
        double lat = 90.0 - Math.toDegrees(Math.atan(Math.exp(-(0.5 - y / worldSize) * 2.0 * Math.PI)) * 2.0);
        return new LatLng(lat, (x / worldSize - 0.5) * 360.0);
    }

    /**
     * 将经纬度值转换为对应Point
     *
     * @param latLng
     *            latLng
     * @return Point
     */
    public PointD toPoint(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        double x = latLng.longitude / 360 + 0.5;
        // The origin (0,0) maps to (worldSize/2, worldSize/2). At latitude 90 the denominator is
        // zero, so y becomes negative infinity; at latitude -90 y becomes positive infinity.
        double y = 0.5 * Math.log((1 + Math.sin(Math.toRadians(latLng.latitude))) / (1 - Math.sin(Math.toRadians(latLng.latitude)))) / -(2 * Math.PI) + 0.5;

        return new PointD(x * worldSize, y * worldSize);
    }
}
