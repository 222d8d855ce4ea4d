/*
 * Turns a route path into an arrow-shaped polygon whenever its points or width are set. The path
 * is projected to screen pixels, and each segment is offset sideways by half the width to give a
 * left and a right edge. A triangular head is added at the last point, and the outline is
 * projected back to coordinates and handed to the polygon base class. The outline follows the
 * projection at the time of the call. Border width and colour go to the polygon's stroke, while
 * height, elevation, pitch and dash settings are only stored and returned.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.graphics.Point;

import com.sankuai.meituan.mapsdk.maps.interfaces.IArrow;
import com.sankuai.meituan.mapsdk.maps.model.ArrowOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * A route arrow: its path is drawn as a polygon as wide as the arrow on screen, with a head at the
 * end; the outline is made again whenever the camera changes, since the width is in pixels.
 */
public class ArrowAnnotation extends AbstractPolygonLayer implements IArrow {
    /**
     * The path is kept here because the base class holds only the derived outline.
     */
    public final List<LatLng> path = new ArrayList<>();
    public float borderWidth;
    public int borderColor;
    public float minPitch;
    public float legacyHeight;
    public float height;
    public ArrowOptions.HeightUnit heightUnit;
    public float elevation;
    public boolean dashed;
    public int dashColor;

    public ArrowAnnotation(AnnotationContext context, ArrowOptions options) {
        super(context);
        if (options == null) {
            return;
        }
        setFillColor(options.getFillColor());
        setStrokeColor(options.getStrokeColor());
        setBorderWidth(options.getBorderWidth());
        // An unset border colour (0) leaves the stroke colour from the options in place.
        if (options.getBorderColor() != 0) {
            setBorderColor(options.getBorderColor());
        }
        legacyHeight = options.getLegacyHeight();
        height = options.getHeight();
        heightUnit = options.getHeightUnit();
        elevation = options.getElevation();
        dashed = options.isDashed();
        setLevel(options.getLevel());
        setZIndex(options.getZIndex());
        setVisible(options.isVisible());
        // Assigned directly rather than through setWidth, so the outline is built once, on the
        // next lines.
        width = options.getWidth();
        path.addAll(options.getPoints());
        updateGeometry(path, width);
    }

    @Override
    public List<LatLng> getPoints() {
        return new ArrayList<>(path);
    }

    @Override
    public void setPoints(List<LatLng> points, float height) {
        // A null list or a removed arrow is ignored; the height given here goes into legacyHeight.
        if (points == null || isRemoved()) {
            return;
        }
        path.clear();
        path.addAll(points);
        this.legacyHeight = height;
        updateGeometry(path, width);
    }

    /** Makes the arrow's outline: the path widened to the width (pixels) with a head twice as wide. */
    public void updateGeometry(List<LatLng> points, float width) {
        // An arrow needs at least two path points, and the check is repeated after projection.
        if (isRemoved() || points == null || points.size() < 2) {
            return;
        }
        Projection projection = context.getMap().getProjection();
        List<Point> screen = new ArrayList<>();
        for (LatLng latLng : points) {
            Point p = projection.toScreenLocation(latLng);
            // Points the projection cannot place are dropped.
            if (p != null) {
                screen.add(p);
            }
        }
        if (screen.size() < 2) {
            return;
        }
        // Half the width, at least 1 pixel: width 10 gives 5, and width 1 gives 1.
        float half = Math.max(1f, width / 2f);
        List<LatLng> left = new ArrayList<>();
        List<LatLng> right = new ArrayList<>();
        int last = screen.size() - 1;
        // Each segment adds offsets only at its start point, and the last path point gets the head
        // instead. The left edge is built forward and the right edge is inserted at the front, so
        // the outline runs out along one side and back along the other.
        for (int i = 0; i < last; i++) {
            Point a = screen.get(i);
            Point b = screen.get(i + 1);
            double len = Math.hypot(b.x - a.x, b.y - a.y);
            // Segments of zero length, from two points landing on one pixel, are skipped to avoid
            // dividing by zero.
            if (len == 0) {
                continue;
            }
            // This is the perpendicular scaled to half the width: for a segment from (0,0) to
            // (10,0) with half 5, nx = 0 and ny = 5, giving a left point (0,5) and a right point
            // (0,-5).
            double nx = -(b.y - a.y) / len * half;
            double ny = (b.x - a.x) / len * half;
            left.add(projection.fromScreenLocation(new Point((int) Math.round(a.x + nx), (int) Math.round(a.y + ny))));
            right.add(0, projection.fromScreenLocation(new Point((int) Math.round(a.x - nx), (int) Math.round(a.y - ny))));
        }
        Point a = screen.get(last - 1);
        Point b = screen.get(last);
        // With a zero-length last segment, len is 1 and the direction is (0,0), so the head
        // corners fall on the tip.
        double len = Math.max(1, Math.hypot(b.x - a.x, b.y - a.y));
        double ux = (b.x - a.x) / len;
        double uy = (b.y - a.y) / len;
        // The head reaches back one full width and out one full width on each side: with the tip
        // at (10,0), direction (1,0) and half 5, the corners are (0,10) and (0,-10), twice as wide
        // as the body's ±5.
        double headBase = half * 2;
        List<LatLng> outline = new ArrayList<>(left);
        outline.add(projection.fromScreenLocation(new Point((int) Math.round(b.x - ux * headBase - uy * headBase), (int) Math.round(b.y - uy * headBase + ux * headBase))));
        outline.add(projection.fromScreenLocation(b));
        outline.add(projection.fromScreenLocation(new Point((int) Math.round(b.x - ux * headBase + uy * headBase), (int) Math.round(b.y - uy * headBase - ux * headBase))));
        outline.addAll(right);
        // Removes any points fromScreenLocation could not map back.
        outline.removeAll(java.util.Collections.singleton((LatLng) null));
        super.setPoints(outline);
    }

    @Override
    public void setWidth(float width) {
        // Changing the width rebuilds the outline at once.
        this.width = width;
        updateGeometry(path, width);
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        // The border width is applied as the polygon's stroke width.
        setStrokeWidth(borderWidth);
    }

    @Override
    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        // The border colour overwrites whatever stroke colour was set before.
        setStrokeColor(borderColor);
    }

    @Override
    public void setMinPitch(float minPitch) {
        this.minPitch = minPitch;
    }

    @Override
    public float getMinPitch() {
        return minPitch;
    }

    @Override
    public void setLegacyHeight(float height) {
        // Only stored; unlike setPoints, this does not rebuild the outline.
        this.legacyHeight = height;
    }

    @Override
    public float getLegacyHeight() {
        return legacyHeight;
    }

    @Override
    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    @Override
    public boolean isDashed() {
        return dashed;
    }

    @Override
    public int getDashColor() {
        return dashColor;
    }

    @Override
    public void setHeight(float height, ArrowOptions.HeightUnit unit) {
        this.height = height;
        this.heightUnit = unit;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public ArrowOptions.HeightUnit getHeightUnit() {
        return heightUnit;
    }

    @Override
    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public void setColors(int[] colors) {
    }
}
