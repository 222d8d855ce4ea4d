/*
 * Maps between LatLng and screen pixels for one fixed camera and view size. A point is projected
 * into a Web Mercator world sized by the zoom, offset from the projected camera target, rotated by
 * the bearing and moved to the target's screen position. fromScreenLocation runs those steps
 * backwards with the opposite rotation, and getVisibleRegion uses it to project the four view
 * corners back. All of this is fixed at construction, so a different camera needs a new Projection
 * or the camera argument of the array methods.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Point;
import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;
import com.sankuai.meituan.mapsdk.mapcore.utils.SphericalMercatorProjection;

/**
 * Converts between LatLng and screen pixels with Web Mercator maths over the camera and view size
 * that the map holds.
 */
public class Projection {
    private static final double TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** Where the camera target stands on screen: the view's centre unless a pivot is set. */
    private final double centerX;
    private final double centerY;

    public Projection(CameraPosition camera, int width, int height) {
        this(camera, width, height, null);
    }

    public Projection(CameraPosition camera, int width, int height, PointF pivot) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        // With no pivot, a 1080 by 1920 view puts the target at (540, 960); halving as a double
        // keeps odd sizes exact, so a width of 1081 gives 540.5.
        this.centerX = pivot != null ? pivot.x : width / 2.0;
        this.centerY = pivot != null ? pivot.y : height / 2.0;
    }

    /** The camera's zoom scales the world: 256 pixels wide at zoom 0, twice as wide at each level. */
    private static SphericalMercatorProjection world(float zoom) {
        // At zoom 3 the world is 256 * 8 = 2048 pixels across, and fractional zooms scale between
        // the levels.
        return new SphericalMercatorProjection(TILE_SIZE * Math.pow(2, zoom));
    }

    private PointF toScreen(LatLng latLng, CameraPosition camera) {
        // Returns null rather than throwing when the point, the camera or its target is missing;
        // the array methods pass that null through for the matching element.
        if (latLng == null || camera == null || camera.target == null) return null;
        SphericalMercatorProjection world = world(camera.zoom);
        PointD point = world.toPoint(latLng);
        PointD center = world.toPoint(camera.target);
        double dx = point.x - center.x;
        double dy = point.y - center.y;
        // Rotates the offset by minus the bearing. At bearing 90 the angle is -pi/2, so a point
        // with dx 10 and dy 0 gives rx 0 and ry -10, landing 10 pixels above the target.
        double angle = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (centerX + rx), (float) (centerY + ry));
    }

    /**
     * Uses the camera given at construction and rounds to the nearest pixel, so 12.5 becomes 13.
     */
    public Point toScreenLocation(LatLng latLng) {
        PointF p = toScreen(latLng, camera);
        return p == null ? null : new Point(Math.round(p.x), Math.round(p.y));
    }

    public Point[] toScreenLocations(LatLng[] latLngs, CameraPosition cameraPosition) {
        PointF[] points = toScreenPointFs(latLngs, cameraPosition);
        if (points == null) return null;
        Point[] out = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = points[i] == null ? null : new Point(Math.round(points[i].x), Math.round(points[i].y));
        }
        return out;
    }

    public PointF[] toScreenPointFs(LatLng[] latLngs, CameraPosition cameraPosition) {
        if (latLngs == null) return null;
        // A null camera argument falls back to the constructor's camera.
        CameraPosition cam = cameraPosition != null ? cameraPosition : camera;
        PointF[] out = new PointF[latLngs.length];
        for (int i = 0; i < latLngs.length; i++) {
            out[i] = toScreen(latLngs[i], cam);
        }
        return out;
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null || camera == null || camera.target == null) return null;
        SphericalMercatorProjection world = world(camera.zoom);
        double rx = point.x - centerX;
        double ry = point.y - centerY;
        // Uses the positive bearing to undo the rotation that toScreen applies.
        double angle = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
        double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
        PointD center = world.toPoint(camera.target);
        return world.toLatLng(new PointD(center.x + dx, center.y + dy));
    }

    /**
     * Planar (spherical Mercator) coordinates of a LatLng.
     */
    public PointD toPointD(LatLng latLng) {
        // Uses the fixed world projection, so the result does not depend on this Projection's
        // camera or zoom.
        return SphericalMercatorProjection.WORLD_PROJECTION.toPoint(latLng);
    }

    public LatLng toLatLng(PointD pointD) {
        return SphericalMercatorProjection.WORLD_PROJECTION.toLatLng(pointD);
    }

    public VisibleRegion getVisibleRegion() {
        // The corners are rotated with the bearing, so the result is the box around all four
        // corners and covers more than the view when the map is rotated.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(fromScreenLocation(new Point(0, 0)));
        builder.include(fromScreenLocation(new Point(width, 0)));
        builder.include(fromScreenLocation(new Point(0, height)));
        builder.include(fromScreenLocation(new Point(width, height)));
        return new VisibleRegion(builder.build());
    }
}
