/*
 * Converts latitude/longitude to GCJ-02 by adding an offset in degrees. toGcj02 first applies the
 * rectangular isOutOfChina test and returns points outside it unchanged. Inside the box,
 * computeOffset evaluates transformLat and transformLng relative to lon 105, lat 35 and turns
 * their metre-scale results into degree offsets using ellipsoid radii of curvature.
 */
package com.meituan.sankuai.navisdk.location.utils;

import android.util.Pair;

public class LocationUtils {

    /**
     * The returned Pair holds latitude first, then longitude.
     */
    public static Pair<Double, Double> toGcj02(double lat, double lon) {
        if (isOutOfChina(lat, lon)) {
            return new Pair<>(lat, lon);
        }
        double[] deltaPoint = computeOffset(lat, lon);
        double mgLat = lat + deltaPoint[0];
        double mgLon = lon + deltaPoint[1];
        return new Pair<>(mgLat, mgLon);
    }

    // 计算偏移量
    private static double[] computeOffset(double lat, double lon) {
        double[] deltaPoint = new double[2];
        double pi = Math.PI;
        double ee = 0.00669342162296594323;
        double a = 6378137.0;
        // Both series take (lon - 105, lat - 35): x is the longitude offset and y the latitude
        // offset.
        double ret = transformLat(lon - 105, lat - 35);
        double ret2 = transformLng(lon - 105, lat - 35);
        double radLat = (lat / 180.0) * pi;
        double magic = Math.sin(radLat);
        double magic2 = 1 - (ee * magic * magic);
        double sqrtMagic = Math.sqrt(magic2);
        // magic2 is 1 - ee·sin²(lat), and 6335445.439889961 equals a·(1 - ee). The latitude
        // divisor is therefore the meridian radius of curvature, and the longitude divisor is the
        // prime-vertical radius a / sqrt(magic2) times cos(lat). Each is multiplied by pi/180 so
        // metres become degrees.
        deltaPoint[0] = (ret * 180.0) / (((6335445.439889961 / (magic2 * sqrtMagic)) * pi));
        deltaPoint[1] = (ret2 * 180.0) / (((a / sqrtMagic) * Math.cos(radLat) * pi));
        return deltaPoint;
    }

    private static double transformLat(double x, double y) {
        double pi = Math.PI;
        double ret = -100.0 + (2.0 * x) + (3.0 * y) + (0.2 * y * y) + (0.1 * x * y)
                + (0.2 * Math.sqrt(Math.abs(x)));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double pi = Math.PI;
        double ret = 300.0 + x + (2.0 * y) + (0.1 * x * x) + (0.1 * x * y)
                + (0.1 * Math.sqrt(Math.abs(x)));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 判断坐标是否在境外
     *
     * @param lat 纬度
     * @param lng 经度
     * @return true 境外 false 境内
     */
    public static boolean isOutOfChina(double lat, double lng) {
        // A plain bounding box, not a border test. For example, lat 35, lng 139 is outside because
        // lng exceeds 137.8347, so toGcj02 returns it unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
