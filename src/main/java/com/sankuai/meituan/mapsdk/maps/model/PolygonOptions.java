/*
 * Collects a polygon's outline, holes and drawing settings as a chainable builder whose setters
 * store values and return the same object. Points and holes build up in two lists that only grow:
 * addAll and addHoles append, nothing clears them, and the getters return those same lists, so
 * changes made through a getter change the options. Other values, including the pattern array and
 * the fill bitmap, are stored by reference with no checks.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    /**
     * Created once and never replaced, so every getPoints caller sees the same list.
     */
    private final List<LatLng> points = new ArrayList<>();
    private float strokeWidth;
    private int fillColor;
    private float zIndex;
    private final List<HoleOptions> holeOptions = new ArrayList<>();
    private int strokeColor;
    /**
     * Visible and clickable default to true, while stroke width, colours and zIndex stay 0 until
     * set.
     */
    private boolean visible = true;
    private boolean clickable = true;
    private boolean textured;
    private int[] pattern;
    private int level;
    private BitmapDescriptor fillBitmap;

    /**
     * Appends each hole in order after any added earlier; duplicates are kept, and calling with no
     * arguments adds nothing.
     */
    public PolygonOptions addHoles(HoleOptions... holes) {
        for (HoleOptions hole : holes) {
            holeOptions.add(hole);
        }
        return this;
    }

    public List<HoleOptions> getHoleOptions() {
        return holeOptions;
    }

    public PolygonOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public PolygonOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }

    public PolygonOptions textured(boolean textured) {
        this.textured = textured;
        return this;
    }

    public boolean isTextured() {
        return textured;
    }

    /** The stroke's dash pattern: a dash's length and a gap's. */
    public PolygonOptions pattern(int[] pattern) {
        this.pattern = pattern;
        return this;
    }

    public int[] getPattern() {
        return pattern;
    }

    public PolygonOptions level(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public PolygonOptions fillBitmap(BitmapDescriptor fillBitmap) {
        this.fillBitmap = fillBitmap;
        return this;
    }

    public BitmapDescriptor getFillBitmap() {
        return fillBitmap;
    }

    /**
     * A null iterable is skipped and leaves the points as they were. Otherwise each point, nulls
     * included, is appended, so calls with 3 and then 2 points leave 5.
     */
    public PolygonOptions addAll(Iterable<LatLng> latLngs) {
        if (latLngs != null) {
            for (LatLng latLng : latLngs) {
                points.add(latLng);
            }
        }
        return this;
    }

    public PolygonOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }
}
