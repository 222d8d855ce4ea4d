/*
 * Static geometry helpers: circleAround approximates a circle around a position as a ring of
 * LatLngs computed in spherical Mercator world coordinates, and two float pairs give constant
 * scale factors for both axes or x only.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.mapcore.utils.SphericalMercatorProjection;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationHelper {

    /**
     * Throws on any construction so the class serves only its static members.
     */
    public AnnotationHelper() {
        throw new UnsupportedOperationException("AnnotationHelper classes should not be constructed.");
    }

    /**
     * The angle step is 360 / detail in whole degrees, so detail must be from 1 to 360. Detail 7
     * gives step 51 and eight points at 0, 51, …, 357. radius is added straight to projected x and
     * y, so it is in the projection's units, and the ring is not closed.
     */
    @NonNull
    public static List<LatLng> circleAround(@NonNull LatLng location, double radius, int detail) {
        final PointD originPoint = SphericalMercatorProjection.WORLD_PROJECTION.toPoint(location);
        final List<PointD> pointList = new ArrayList<>();
        for (int angle = 0, increase = 360 / detail; angle < 360; angle += increase) {
            final double x = originPoint.x + radius * Math.cos(angle * Math.PI / 180);
            final double y = originPoint.y + radius * Math.sin(angle * Math.PI / 180);
            pointList.add(new PointD(x, y));
        }
        final List<LatLng> latLngList = new ArrayList<>();
        for (PointD point : pointList) {
            latLngList.add(SphericalMercatorProjection.WORLD_PROJECTION.toLatLng(point));
        }
        return latLngList;
    }

    public static final float[] UNIT_SCALE_BOTH = new float[]{1, 1};

    public static final float[] UNIT_SCALE_X = new float[]{1, 0};
}
