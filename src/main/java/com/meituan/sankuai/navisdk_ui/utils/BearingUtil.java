/*
 * Computes bearings in degrees: the initial great-circle bearing between two points, and angles
 * made relative to the map camera's rotation. The relative versions return null when the angle,
 * map or camera position is missing.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class BearingUtil {

    /**
     * 根据起点坐标和终点坐标测算方位角
     */
    public static float calculateBearing(@NonNull LatLng start, @NonNull LatLng end) {
        double latitude1 = start.latitude * (Math.PI / 180.0);
        double latitude2 = end.latitude * (Math.PI / 180.0);
        double longitude1 = start.longitude * (Math.PI / 180.0);
        double longitude2 = end.longitude * (Math.PI / 180.0);
        double y = Math.sin(longitude2 - longitude1) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) -
                Math.sin(latitude1) * Math.cos(latitude2)
                        * Math.cos(longitude2 - longitude1);
        // atan2 already lies in [-π, π], so the modulo changes nothing; due west gives -90, not
        // 270.
        return (float) ((Math.atan2(y, x) % (2 * Math.PI)) * 180 / Math.PI);
    }

    @Nullable
    public static Float calculateRelativeBearing(float angle, MTMap map) {
        if (map == null) {
            return null;
        }
        CameraPosition cameraPosition = map.getCameraPosition();
        if (cameraPosition == null) {
            return null;
        }
        float mapRotationBearing = cameraPosition.bearing;
        // A 30-degree angle on a map turned to 90 gives -60, normalised to 300.
        float formBearing = angle - mapRotationBearing;
        return normalizeAngle(formBearing);
    }

    /**
     * 计算角度为正负180度角的顺时针偏移角度
     */
    public static float normalizeToSignedAngle(float angle) {
        float deltaOffsetDegree = normalizeAngle(angle);
        // For example 270 becomes -90, while 180 stays 180.
        if (deltaOffsetDegree > 180) {
            deltaOffsetDegree -= 360;
        }
        return deltaOffsetDegree;
    }

    public static float normalizeAngle(float angle) {
        // Java's % keeps the dividend's sign: -30 % 360 is -30, and adding 360 gives 330.
        return angle >= 0 ? angle % 360 : angle % 360 + 360;
    }

    @Nullable
    public static Float calculateRelativeBearingOrNull(Float angleOrNull, MTMap map) {
        return angleOrNull == null ? null : BearingUtil.calculateRelativeBearing(angleOrNull, map);
    }
}
