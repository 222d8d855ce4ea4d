/*
 * Builds a ring of latitude/longitude points approximating a circle of a given radius in metres
 * around a centre, and hands it to the polygon layer as its points. The ring is rebuilt whenever
 * the centre or the radius changes. Hit testing does not use the ring: contains measures the
 * great-circle (haversine) distance from the centre and compares it with the radius. Fill, stroke,
 * level, z-index, visibility and clickability are read from the options once, in the constructor.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle of a radius in metres round a centre, drawn as a polygon of 72 points on the sphere.
 */
public class CircleAnnotation extends AbstractPolygonLayer implements ICircle {
    public static final int SEGMENTS = 72;
    /**
     * Metres. Dividing the radius by it gives the angular distance in radians; for example,
     * 6378.137 m gives d = 0.001.
     */
    private static final double EARTH_RADIUS = 6378137;
    public LatLng center;
    public double radius;

    public CircleAnnotation(AnnotationContext context, CircleOptions options) {
        super(context);
        // With null options no field is set and no ring is built, so center stays null and
        // contains returns false until setCenter is called.
        if (options == null) {
            return;
        }
        center = options.getCenter();
        radius = options.getRadius();
        setFillColor(options.getFillColor());
        setStrokeColor(options.getStrokeColor());
        setStrokeWidth(options.getStrokeWidth());
        setLevel(options.getLevel());
        setZIndex(options.getZIndex());
        setVisible(options.isVisible());
        setClickable(options.isClickable());
        // Runs after the styling setters, so the ring is built once everything else is set.
        refreshCircle();
    }

    private void refreshCircle() {
        // A null centre or a removed layer leaves whatever points the layer already has.
        if (center == null || isRemoved()) {
            return;
        }
        List<LatLng> ring = new ArrayList<>(SEGMENTS);
        double lat = Math.toRadians(center.latitude);
        double lng = Math.toRadians(center.longitude);
        double d = radius / EARTH_RADIUS;
        for (int i = 0; i < SEGMENTS; i++) {
            // Bearings step by 5 degrees (360 / 72) clockwise from north. The last point is at 355
            // degrees, and the first point is not repeated to close the ring.
            double bearing = 2 * Math.PI * i / SEGMENTS;
            // Spherical destination-point formula: the latitude reached from the centre after
            // angular distance d along this bearing.
            double pLat = Math.asin(Math.sin(lat) * Math.cos(d) + Math.cos(lat) * Math.sin(d) * Math.cos(bearing));
            double pLng = lng + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat), Math.cos(d) - Math.sin(lat) * Math.sin(pLat));
            ring.add(new LatLng(Math.toDegrees(pLat), Math.toDegrees(pLng)));
        }
        setPoints(ring);
    }

    @Override
    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        refreshCircle();
    }

    @Override
    public void setRadius(double radius) {
        this.radius = radius;
        refreshCircle();
    }

    @Override
    public double getRadius() {
        return radius;
    }

    /** True when the point is within the radius of the centre (on the sphere). */
    @Override
    public boolean contains(LatLng latLng) {
        if (center == null || latLng == null) {
            return false;
        }
        double lat1 = Math.toRadians(center.latitude);
        double lat2 = Math.toRadians(latLng.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(latLng.longitude - center.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Math.min(1, ...) keeps the asin argument in its domain when rounding pushes sqrt(a) just
        // above 1. A point exactly at the radius counts as inside, because the test is <=.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))) <= radius;
    }

    @Override
    public void setColors(int[] colors) {
    }
}
