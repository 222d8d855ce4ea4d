/*
 * Describes a polyline to be drawn: its points, width, layer, flags, one paint pattern and
 * optional texts along it. PolylineOptions and the nested pattern classes are chainable builders
 * whose setters store values and return themselves. The pattern field holds exactly one
 * PatternItem, so choosing a SingleColorPattern, DotColorLinePattern, DotLinePattern or
 * MultiColorPattern replaces any earlier choice. Texts are made through Text.Builder, which copies
 * the caller's segment list, and are attached with text(). Arrays given to the patterns are kept
 * by reference, not copied.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolylineOptions {
    /**
     * One ARGB colour, wrapped in a one-element array.
     */
    public static final int[] DEFAULT_COLORS = new int[]{0xFF4D97FF};

    private final List<LatLng> points = new ArrayList<>();
    /**
     * Width defaults to 10 and visible to true, while clickable and geodesic start false;
     * PolygonOptions, by contrast, starts clickable as true.
     */
    private float width = 10f;
    private float zIndex;
    private int level;
    private boolean visible = true;
    private boolean clickable;
    private boolean geodesic;
    private PatternItem pattern;
    private Text text;

    /**
     * Appends to the current points; a null iterable is skipped and leaves the list unchanged.
     */
    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        if (latLngs != null) {
            for (LatLng latLng : latLngs) {
                points.add(latLng);
            }
        }
        return this;
    }

    /**
     * Replaces rather than appends: the list is cleared first, so points(null) leaves no points at
     * all, and a list of 4 given after 6 earlier points leaves 4.
     */
    public PolylineOptions points(List<LatLng> latLngs) {
        points.clear();
        return addAll(latLngs);
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions level(int level) {
        this.level = level;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /**
     * Only one pattern is held, so a second call overwrites the first.
     */
    public PolylineOptions pattern(PatternItem pattern) {
        this.pattern = pattern;
        return this;
    }

    public PolylineOptions text(Text text) {
        this.text = text;
        return this;
    }

    /**
     * Returns a read-only view, not a copy. Later addAll or points calls show through it, and
     * trying to change it throws UnsupportedOperationException.
     */
    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public int getLevel() {
        return level;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public PatternItem getPattern() {
        return pattern;
    }

    public Text getText() {
        return text;
    }

    /**
     * Base of the ways a line can be painted.
     */
    public abstract static class PatternItem {
    }

    /**
     * One solid colour.
     */
    public static class SingleColorPattern extends PatternItem {
        private int color;
        private int borderColor;
        private float borderWidth;

        public SingleColorPattern color(int color) {
            this.color = color;
            return this;
        }

        public SingleColorPattern borderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public SingleColorPattern borderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public int getColor() {
            return color;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public float getBorderWidth() {
            return borderWidth;
        }
    }

    /**
     * A dashed line in one colour; the dash pattern alternates drawn and blank lengths.
     */
    public static class DotColorLinePattern extends PatternItem {
        private int color;
        private int[] dashPattern;

        public DotColorLinePattern color(int color) {
            this.color = color;
            return this;
        }

        public DotColorLinePattern dashPattern(int[] dashPattern) {
            this.dashPattern = dashPattern;
            return this;
        }

        public int getColor() {
            return color;
        }

        public int[] getDashPattern() {
            return dashPattern;
        }
    }

    /**
     * A dotted line drawn with a texture.
     */
    public static class DotLinePattern extends PatternItem {
        private BitmapDescriptor texture;
        private float dotWidth;

        public DotLinePattern texture(BitmapDescriptor texture) {
            this.texture = texture;
            return this;
        }

        public DotLinePattern dotWidth(float dotWidth) {
            this.dotWidth = dotWidth;
            return this;
        }

        public BitmapDescriptor getTexture() {
            return texture;
        }

        public float getDotWidth() {
            return dotWidth;
        }
    }

    /**
     * Colours by point index, with a border and direction arrows.
     */
    public static class MultiColorPattern extends PatternItem {
        private int[] colors;
        private int[] indexes;
        private int borderColor;
        private int[] borderColors;
        private float borderWidth;
        private int arrowSpacing;
        private BitmapDescriptor arrowTexture;

        /**
         * Both arrays are set in one call and stored as given, and nothing checks that their
         * lengths match.
         */
        public MultiColorPattern colorsAndIndexes(int[] colors, int[] indexes) {
            this.colors = colors;
            this.indexes = indexes;
            return this;
        }

        public MultiColorPattern borderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        /**
         * Kept in a separate field from the single borderColor; both can be set, and each has its
         * own getter.
         */
        public MultiColorPattern borderColors(int[] borderColors) {
            this.borderColors = borderColors;
            return this;
        }

        public MultiColorPattern borderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public MultiColorPattern arrowSpacing(int arrowSpacing) {
            this.arrowSpacing = arrowSpacing;
            return this;
        }

        public MultiColorPattern arrowTexture(BitmapDescriptor arrowTexture) {
            this.arrowTexture = arrowTexture;
            return this;
        }

        public int[] getColors() {
            return colors;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public int[] getBorderColors() {
            return borderColors;
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        public int getArrowSpacing() {
            return arrowSpacing;
        }

        public BitmapDescriptor getArrowTexture() {
            return arrowTexture;
        }
    }

    /**
     * A text shown along the points startIndex..endIndex of a line.
     */
    public static class SegmentText {
        private final int startIndex;
        private final int endIndex;
        private final String text;

        /**
         * All three values are final, so a segment cannot change once made. The indexes are not
         * checked against the line's points or against each other.
         */
        public SegmentText(int startIndex, int endIndex, String text) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.text = text;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Texts drawn along a line.
     */
    public static class Text {
        private final List<SegmentText> segments;
        private int textColor;
        private int strokeColor;

        /**
         * Private, so a Text can only be made through its Builder.
         */
        private Text(List<SegmentText> segments) {
            this.segments = segments;
        }

        public List<SegmentText> getSegments() {
            return segments;
        }

        /**
         * The colours are the only part of a Text that can change after build; both start at 0.
         */
        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public static class Builder {
            private final List<SegmentText> segments;

            /**
             * Copies the given list, so later changes to the caller's list do not reach the built
             * Text; a null list gives an empty one.
             */
            public Builder(List<SegmentText> segments) {
                this.segments = segments != null ? new ArrayList<>(segments) : new ArrayList<SegmentText>();
            }

            /**
             * Hands over the Builder's own list, so every Text built from one Builder shares it,
             * and getSegments returns that same list.
             */
            public Text build() {
                return new Text(segments);
            }
        }
    }
}
