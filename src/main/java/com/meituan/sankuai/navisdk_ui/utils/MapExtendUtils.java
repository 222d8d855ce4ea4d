/*
 * Map-projection helper whose measureDistance turns two coordinates into screen points and returns
 * their pixel distance.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

public class MapExtendUtils {

    public static float calculateScale(float overview, float baseOverview, Projection projection) {
        return 0;
    }

    public static float measureDistance(@NonNull Projection mProjection, LatLng from, LatLng to) {
        // Both points go through the same projection, so the result follows the current zoom and
        // camera.
        return (float) PhoneUtils.distance(mProjection.toScreenLocation(from), mProjection.toScreenLocation(to));
    }
}
