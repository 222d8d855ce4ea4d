package com.sankuai.meituan.mapsdk.core.annotations;

import com.sankuai.meituan.mapsdk.maps.interfaces.IHeatOverlay;
import com.sankuai.meituan.mapsdk.maps.interfaces.IHoneyComb;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HoneyCombOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HoneyCombUnit;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A heat map or a honeycomb overlay, drawn by the renderer from its source's points; the renderer
 * tells the map (by the source's id) when it has aggregated a new frame of it.
 */
public class HeatMapAnnotation extends AbstractPolygonLayer implements IHeatOverlay, IHoneyComb {
    public static final int DEFAULT_RADIUS = 12;
    public HeatOverlayOptions heatOptions;
    public HoneyCombOverlayOptions honeyCombOptions;
    public final List<LatLng> heatPoints = new ArrayList<>();
    public int radius = DEFAULT_RADIUS;
    public float size = 1f;
    /** The renderer's last aggregation of the overlay: when and how many cells. */
    public long lastUpdateTime;
    public int lastUpdateSize;

    public HeatMapAnnotation(AnnotationContext context, HeatOverlayOptions options) {
        super(context);
        heatOptions = options;
    }

    public HeatMapAnnotation(AnnotationContext context, HoneyCombOverlayOptions options) {
        super(context);
        honeyCombOptions = options;
    }

    /** The renderer aggregated the overlay anew. */
    public void update(long timeStamp, int size) {
        lastUpdateTime = timeStamp;
        lastUpdateSize = size;
    }

    @Override
    public void setOptions(HeatOverlayOptions options) {
        heatOptions = options;
    }

    @Override
    public void setOptions(HoneyCombOverlayOptions params) {
        honeyCombOptions = params;
    }

    @Override
    public int getRadius() {
        return radius;
    }

    @Override
    public List<LatLng> getPoints() {
        return new ArrayList<>(heatPoints);
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    /** The cell of a honeycomb under the point: none until the renderer has aggregated cells. */
    @Override
    public HoneyCombUnit getUnitAt(LatLng latLng) {
        return null;
    }

    @Override
    public void setColors(int[] colors) {
    }
}
