/*
 * Holds a polyline's points and styling, and pushes its geometry into the path feature whenever
 * the points or the emerge progress change. Every point edit (set, replace, insert, moving the
 * last point) ends in refreshGeometry, which trims the drawn path to the emerge fraction. Width,
 * z-index, level, visibility and clickability go to the base layer, and colour and alpha to the
 * layer's paint and opacity. Pattern, text, icons, image name, geodesic and gradient colours are
 * only stored here.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.content.Context;

import com.sankuai.meituan.mapsdk.core.interfaces.ILineLayer;
import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline: a path feature drawn with its width, colours (one, or one per segment), pattern and
 * text; its emerge animation draws the path up to a fraction of its length.
 */
public class LineAnnotation extends AbstractLineLayer implements IPolyline, ILineLayer {
    public final List<LatLng> points = new ArrayList<>();
    public PolylineOptions options;
    public boolean geodesic;
    public boolean dotted;
    public float alpha = 1f;
    /**
     * Starts as the first entry of PolylineOptions.DEFAULT_COLORS until setColor is called.
     */
    public int color = PolylineOptions.DEFAULT_COLORS[0];
    public int[] colors;
    public int[] colorIndexes;
    public String imageName;
    public List<BitmapDescriptor> icons;
    public PolylineOptions.PatternItem pattern;
    public PolylineOptions.Text text;
    /**
     * A magnitude of 1 draws the whole path; setEmergeProgress keeps the value within -1 to 1.
     */
    public float emergeProgress = 1f;
    public boolean emergeFinished = true;

    public LineAnnotation(AnnotationContext context, PolylineOptions options) {
        super(context);
        updateOptions(options);
    }

    @Override
    public void updateOptions(PolylineOptions options) {
        // Null options are ignored, and the previous options stay in place.
        if (options == null || isRemoved()) {
            return;
        }
        this.options = options;
        geodesic = options.isGeodesic();
        pattern = options.getPattern();
        text = options.getText();
        setWidth(options.getWidth());
        setZIndex(options.getZIndex());
        setLevel(options.getLevel());
        setVisible(options.isVisible());
        setClickable(options.isClickable());
        // Points are set last, so the geometry is sent after the styling. The options' list is
        // copied into points.
        setPoints(options.getPoints());
    }

    /**
     * The part of the path drawn now: all of it, or the emerge animation's fraction of it, from the
     * first point, or from the last one when the fraction is negative.
     */
    private void refreshGeometry() {
        if (isRemoved()) {
            return;
        }
        List<LatLng> shown = points;
        // A fraction of magnitude 1, or a path of fewer than two points, draws everything.
        if (Math.abs(emergeProgress) < 1f && points.size() > 1) {
            // Example with 10 points: progress 0.35 gives ceil(3.5) = 4, so the first 4 points are
            // drawn; -0.35 draws the last 4. At least 2 points are kept, so progress 0 still draws
            // one segment.
            int count = Math.min(points.size(), Math.max(2, (int) Math.ceil(points.size() * Math.abs(emergeProgress))));
            // Copied because subList is a view over points that later edits would change.
            shown = new ArrayList<>(emergeProgress >= 0 ? points.subList(0, count)
                    : points.subList(points.size() - count, points.size()));
        }
        feature.setPathGeometry(FeatureType.Line, shown);
    }

    public void setPoints(List<LatLng> points) {
        if (isRemoved() || points == null) {
            return;
        }
        // Copied into the annotation's own list, so later changes to the caller's list do not
        // reach the feature.
        this.points.clear();
        this.points.addAll(points);
        refreshGeometry();
    }

    @Override
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    @Override
    public int getPointSize() {
        return points.size();
    }

    @Override
    public void setPointAt(int index, LatLng point) {
        replacePoint(index, point);
    }

    @Override
    public void replacePoint(int index, LatLng point) {
        // An index out of range or a null point is ignored without error.
        if (index >= 0 && index < points.size() && point != null) {
            points.set(index, point);
            refreshGeometry();
        }
    }

    @Override
    public void insertPoint(int index, LatLng latLng, boolean isReplace) {
        // An index equal to the size is allowed and appends the point.
        if (latLng == null || index < 0 || index > points.size()) {
            return;
        }
        // With isReplace and index equal to the size, the point is appended, since there is
        // nothing to replace.
        if (isReplace && index < points.size()) {
            points.set(index, latLng);
        } else {
            points.add(index, latLng);
        }
        refreshGeometry();
    }

    /** Draws the path up to this fraction of its points; -1 to 0 when it emerges from its end. */
    public void setEmergeProgress(float progress, boolean animate) {
        // Clamped, so 1.5 becomes 1 and draws the whole path.
        emergeProgress = Math.max(-1f, Math.min(1f, progress));
        refreshGeometry();
    }

    public void setEmergeFinished(boolean finished) {
        emergeFinished = finished;
    }

    @Override
    public void setGeodesic(boolean isGeodesic) {
        geodesic = isGeodesic;
    }

    @Override
    public boolean isGeodesic() {
        return geodesic;
    }

    @Override
    public void setPattern(PolylineOptions.PatternItem patternItem) {
        pattern = patternItem;
    }

    @Override
    public PolylineOptions.PatternItem getPattern() {
        return pattern;
    }

    @Override
    public void setColors(int[] interPolateColors) {
        colors = interPolateColors;
        // Cleared so a mapping left by setColorsAndIndices is not paired with the new colours.
        colorIndexes = null;
    }

    @Override
    public void setColorsAndIndices(int[] colors, int[] indexes) {
        this.colors = colors;
        this.colorIndexes = indexes;
    }

    @Override
    public void setColorList(List<Integer> colors) {
        if (colors == null) {
            return;
        }
        int[] array = new int[colors.size()];
        for (int i = 0; i < array.length; i++) {
            // Each element is unboxed, so a null element throws NullPointerException.
            array[i] = colors.get(i);
        }
        setColors(array);
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        // A single colour replaces any gradient colours.
        colors = null;
        if (!isRemoved()) {
            // On a removed layer, only the field changes.
            layer.setPaintProperty(4001, com.sankuai.meituan.mapsdk.core.render.RenderEngine.toRenderColor(color));
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    public PolylineOptions getOptions() {
        return options;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        // The alpha is also applied as the layer's opacity.
        setOpacity(alpha);
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public PolylineOptions.Text getText() {
        return text;
    }

    @Override
    public void setText(PolylineOptions.Text polylineText) {
        this.text = polylineText;
    }

    @Override
    public void setIcons(List<BitmapDescriptor> icons) {
        this.icons = icons;
    }

    @Override
    public void setDotted(boolean dotted) {
        this.dotted = dotted;
        this.dashed = dotted;
        // setWidth is called again with the current width, after the dash flag has changed.
        setWidth(width);
    }

    @Override
    public boolean isDotted() {
        return dotted;
    }

    /** Moves the path's last point to the position (no animation without a renderer's clock). */
    @Override
    public void animatePosition(Animation animation, LatLng position) {
        if (position != null && !points.isEmpty()) {
            // On an empty path nothing happens.
            replacePoint(points.size() - 1, position);
        }
    }

    @Override
    public PolylineOptions toPolylineOptions(Context context) {
        // Only these fields are carried over; colours, alpha, the dotted flag, icons and the image
        // name are not.
        return new PolylineOptions().points(getPoints()).width(width).zIndex(zIndex).level(level).visible(visible)
                .clickable(clickable).geodesic(geodesic).pattern(pattern).text(text);
    }
}
