/*
 * Base for polygon annotations: it keeps the outer ring in points and any holes in holes, and
 * pushes both to the render feature as one polygon multi-geometry through refreshFeatures(). The
 * setters write properties on the layer and keep the value for the getters; these setters do
 * nothing once the annotation is removed. Fill bitmaps are counted against this source through the
 * context's BitmapDescriptorManager, and containsPoint() asks the render engine whether a point
 * lies in the outer ring but in no hole.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.interfaces.IPolygonLayer;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.core.render.RenderEngine;
import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.core.render.model.GeoJsonSource;
import com.sankuai.meituan.mapsdk.core.utils.UIUtil;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolygon;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPolygonLayer extends Annotation implements IPolygonLayer, IPolygon {

    /**
     * Outer ring; setPoints() replaces it only with at least 3 points.
     */
    public List<LatLng> points = new ArrayList<>();
    /**
     * Each hole is a copy of a caller's list with at least 3 points.
     */
    public List<List<LatLng>> holes = new ArrayList<>();
    public BitmapDescriptor texture;
    public float strokeWidth;

    public int strokeColor;
    public int fillColor;
    public boolean textured;

    public int[] anchorOffset = new int[]{0, 0};

    public AbstractPolygonLayer(AnnotationContext context) {
        super(context);
    }

    /**
     * 判断一个点是否在多边形内
     *
     * @param latLngPoint 点
     * @param points      多边形点集合
     * @return 在内部返回true，否则返回false；无渲染引擎时返回false
     */
    private boolean isPointInRing(LatLng latLngPoint, List<LatLng> points) {
        // Without an engine every test answers false, so containsPoint() answers false too.
        IRenderEngine engine = context.getRenderEngine();
        if (engine == null) {
            return false;
        }
        return engine.isPointInPolygon(points, latLngPoint);
    }

    @Override
    public void createLayers() {
        LayerManager layerManager = context.getLayerManager();
        source = new GeoJsonSource(context.getRenderEngine(), null, true);
        layer = layerManager.addLayer(null, source);
        feature = source.createFeature();
        feature.setStringProperty("id", layer.getId());
    }

    @Override
    public void setFillBitmap(BitmapDescriptor bitmap) {
        if (isRemoved()) {
            return;
        }
        // Setting the same descriptor again is a no-op, so the manager is not asked twice for one
        // bitmap.
        if (bitmap == this.texture) {
            return;
        }
        String key = "";
        BitmapDescriptorManager mgr = context.getBitmapDescriptorManager();
        // A new bitmap replaces the old one in the manager, while null only releases the old one.
        if (bitmap != null) {
            key = bitmap.getName();
            mgr.replace(source, bitmap, this.texture);
        } else {
            mgr.release(source, this.texture);
        }
        layer.setStringProperty(1002, key);
        this.texture = bitmap;

    }

    @Override
    public void setHolePoints(List<LatLng> holePoints) {
        // Rings under 3 points are ignored; a valid ring is appended to holes without clearing the
        // earlier ones.
        if (holePoints == null || holePoints.size() < 3) {
            //无法组成多边形，返回无效
            return;
        }
        if (isRemoved()) {
            return;
        }
        // Copied so the caller can change its list afterwards without touching the stored hole.
        List<LatLng> points = new ArrayList<>(holePoints.size());
        points.addAll(holePoints);
        holes.add(points);
        refreshFeatures();
    }

    public void refreshFeatures() {
        // The outer ring goes first and the holes follow; example: a ring of 4 points with 2 holes
        // gives a geometry of 3 rings.
        List<List<LatLng>> geometry = new ArrayList<>();
        if (points != null) {
            geometry.add(points);
        }
        if (holes != null && holes.size() > 0) {
            geometry.addAll(holes);
        }
        feature.setMultiGeometry(FeatureType.Polygon, geometry);
    }

    @Override
    public void setTextured(boolean textured) {
        if (isRemoved()) {
            return;
        }

        float[] scale;
        if (textured) {
            // The chosen scale array is written to the layer, and the flag kept here is also what
            // isFilled() returns.
            scale = AnnotationHelper.UNIT_SCALE_BOTH;
        } else {
            scale = AnnotationHelper.UNIT_SCALE_X;
        }
        layer.setPaintProperty(3009, scale);
        this.textured = textured;
    }

    @Override
    public void setHoles(List<List<LatLng>> holes) {
        if (isRemoved()) {
            return;
        }

        //清空original holes数据
        this.holes.clear();
        // A null or empty list leaves the polygon with no holes; otherwise setHoleGroups() appends
        // the new holes to the now empty list.
        if (holes == null || holes.isEmpty()) {
            refreshFeatures();
            return;
        }
        this.setHoleGroups(holes);
    }

    @Override
    public List<LatLng> getPoints() {
        // Returns a new list, so callers cannot change the stored ring through it.
        List<LatLng> points;
        points = new ArrayList<>();
        if (this.points != null) {
            points.addAll(this.points);
        }
        return points;
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        if (isRemoved()) {
            return;
        }
        layer.setPaintProperty(3003, RenderEngine.toRenderColor(strokeColor));
        this.strokeColor = strokeColor;
    }

    @Override
    public void setStrokeWidth(float width) {
        if (isRemoved()) {
            return;
        }
        // The layer gets the width converted from px to dp, while getStrokeWidth() returns the
        // width as it was passed.
        layer.setFloatProperty(3006, UIUtil.pxToDp(width));
        strokeWidth = width;
    }

    @Override
    public List<List<LatLng>> getHoles() {
        // Each hole is copied into its own new list, as getPoints() does for the ring.
        List<List<LatLng>> holes = new ArrayList<>();

        for (List<LatLng> hole : this.holes) {
            List<LatLng> original = new ArrayList<>();
            original.addAll(hole);
            holes.add(original);
        }
        return holes;
    }

    @Override
    public void setPoints(List<LatLng> points) {
        if (isRemoved()) {
            return;
        }

        // Fewer than 3 points only logs, and the previous ring is kept.
        if ((points != null) && (points.size() >= 3)) {
            this.points.clear();
            this.points.addAll(points);
            refreshFeatures();
        } else {
            LogUtil.printLog("points == null or points.size < 3");
        }

    }

    @Override
    public void remove() {
        // The texture is released against this source before the inherited removal runs.
        if (texture != null) {
            //释放资源图片
            context.getBitmapDescriptorManager().release(source, texture);
            texture = null;
        }
        super.remove();
    }

    @Override
    public boolean containsPoint(@NonNull LatLng gcj02Point) {

        //先判断是否在holes里面，再判断是否在多边形内
        for (List<LatLng> polygon : holes) {
            // Example: a point inside the outer ring and inside one hole returns false at that
            // hole, before the ring is tested.
            if (isPointInRing(gcj02Point, polygon)) {
                //点在洞里面，那么肯定不在区域内
                return false;
            }
        }
        return isPointInRing(gcj02Point, this.points);
    }

    @Override
    public void setFillColor(int fillColor) {
        if (isRemoved()) {
            return;
        }

        layer.setPaintProperty(1001, RenderEngine.toRenderColor(fillColor));
        this.fillColor = fillColor;
    }

    @Override
    public void setHoleGroups(List<List<LatLng>> holeGroups) {
        if (holeGroups == null || holeGroups.size() == 0) {
            return;
        }
        if (isRemoved()) {
            return;
        }
        // Example: groups of 4 points, 2 points and null add one hole and skip the other two;
        // holes are appended, not replaced.
        for (List<LatLng> polygon : holeGroups) {
            if (polygon != null && polygon.size() >= 3) {
                List<LatLng> points = new ArrayList<>(polygon.size());
                points.addAll(polygon);
                this.holes.add(points);
            }
        }
        refreshFeatures();

    }

    @Override
    public boolean isFilled() {
        // Reports the flag from setTextured(), not whether a fill color or bitmap is set.
        return textured;
    }

    @Override
    public BitmapDescriptor getFillBitmap() {
        return texture;
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }
}
