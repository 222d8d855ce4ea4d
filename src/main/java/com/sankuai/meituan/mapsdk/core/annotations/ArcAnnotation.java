/*
 * Builds an arc overlay's line from one of two inputs: three points sampled along the quadratic
 * Bézier curve they define, or a flat array of latitude/longitude pairs taken as given. Both keep
 * the flattened coordinates for getPoints and getBounds, update the start, control and end points,
 * and send the path to the feature as a line. The constructor prefers the point array when it
 * holds at least two pairs and falls back to the three points.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.core.interfaces.IArcExt;
import com.sankuai.meituan.mapsdk.core.interfaces.ILineLayer;
import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.maps.model.ArcOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * An arc through a start, a passed (control) and an end point, drawn as a path of 32 segments of
 * the quadratic curve, or a path of the given points and colours.
 */
public class ArcAnnotation extends AbstractLineLayer implements IArcExt, ILineLayer {
    /**
     * Gives 33 samples at t = 0, 1/32, ..., 1, so the first and last fall exactly on the start and
     * end points.
     */
    public static final int SEGMENTS = 32;
    public LatLng startPoint;
    public LatLng controlPoint;
    public LatLng endPoint;
    /**
     * These start empty rather than null, and getBounds returns null until a path is set.
     */
    public float[] points = new float[0];
    public int[] colors = new int[0];
    public int color;

    public ArcAnnotation(AnnotationContext context, ArcOptions options) {
        super(context);
        if (options == null) {
            return;
        }
        setColor(options.getStrokeColor());
        setWidth(options.getStrokeWidth());
        setZIndex(options.getZIndex());
        setVisible(options.isVisible());
        // Four floats are two latitude/longitude pairs, the shortest possible line.
        if (options.getPoints() != null && options.getPoints().length >= 4) {
            fillPointsAndColors(options.getPoints(), options.getColors());
        } else if (options.getStartPoint() != null && options.getPassedPoint() != null && options.getEndPoint() != null) {
            setPoints(options.getStartPoint(), options.getPassedPoint(), options.getEndPoint());
        }
    }

    @Override
    public void setPoints(LatLng start, LatLng control, LatLng end) {
        // Any missing point, or a removed arc, leaves the current path untouched.
        if (start == null || control == null || end == null || isRemoved()) {
            return;
        }
        startPoint = start;
        controlPoint = control;
        endPoint = end;
        List<LatLng> path = new ArrayList<>(SEGMENTS + 1);
        float[] flat = new float[(SEGMENTS + 1) * 2];
        for (int i = 0; i <= SEGMENTS; i++) {
            // At i = 16, t = 0.5 and the weights are 0.25, 0.5 and 0.25; at t = 0 they are 1, 0
            // and 0, and the sample is the start point.
            double t = (double) i / SEGMENTS;
            double a = (1 - t) * (1 - t);
            double b = 2 * (1 - t) * t;
            double c = t * t;
            LatLng p = new LatLng(a * start.latitude + b * control.latitude + c * end.latitude,
                    a * start.longitude + b * control.longitude + c * end.longitude);
            path.add(p);
            // Latitude goes at the even index and longitude at the odd one, the same layout
            // fillPointsAndColors accepts.
            flat[i * 2] = (float) p.latitude;
            flat[i * 2 + 1] = (float) p.longitude;
        }
        points = flat;
        // A sampled curve has no per-point colours, so any earlier colours are dropped.
        colors = new int[0];
        feature.setPathGeometry(FeatureType.Line, path);
    }

    /** A path of (latitude, longitude) pairs with a colour each. */
    @Override
    public void fillPointsAndColors(float[] points, int[] colors) {
        if (points == null || points.length < 4 || isRemoved()) {
            return;
        }
        // Copies, so later changes to the caller's arrays do not reach this arc.
        this.points = points.clone();
        this.colors = colors != null ? colors.clone() : new int[0];
        List<LatLng> path = new ArrayList<>();
        // A trailing unpaired value is ignored: five floats give two points.
        for (int i = 0; i + 1 < points.length; i += 2) {
            path.add(new LatLng(points[i], points[i + 1]));
        }
        startPoint = path.get(0);
        endPoint = path.get(path.size() - 1);
        // controlPoint becomes the sample at index size / 2: with five points, index 2.
        controlPoint = path.get(path.size() / 2);
        feature.setPathGeometry(FeatureType.Line, path);
    }

    @Override
    public float[] getPoints() {
        // Returns a copy, as getColors does.
        return points.clone();
    }

    @Override
    public LatLngBounds getBounds() {
        if (points.length < 2) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i + 1 < points.length; i += 2) {
            builder.include(new LatLng(points[i], points[i + 1]));
        }
        return builder.build();
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        if (!isRemoved()) {
            // The colour is converted by RenderEngine.toRenderColor before it is set on the layer.
            layer.setPaintProperty(4001, com.sankuai.meituan.mapsdk.core.render.RenderEngine.toRenderColor(color));
        }
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int[] getColors() {
        return colors.clone();
    }

    @Override
    public LatLng getStartPoint() {
        return startPoint;
    }

    @Override
    public LatLng getControlPoint() {
        return controlPoint;
    }

    @Override
    public LatLng getEndPoint() {
        return endPoint;
    }
}
