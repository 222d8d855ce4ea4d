/*
 * Builds a filled, stroked polygon with optional holes from PolygonOptions and keeps those options
 * in step with later changes. The constructor checks the points, copies each hole's point list,
 * runs every setter, and calls setSourceOptions last. Each overriding setter first updates the
 * layer through the superclass. If sourceOptions is non-null, it then writes the same value back
 * into the stored PolygonOptions. The native layer accepts clicks only when visibility, opacity
 * and the clickable flag allow it, as decided in setVisible and setClickable.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolygon;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.HoleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;

import java.util.List;

public class FillAnnotation extends AbstractPolygonLayer implements IPolygon {

    public FillAnnotation(final AnnotationContext annotationContext,
                          final PolygonOptions polygonOptions) {
        super(annotationContext);

        // An empty message means the options are valid. Any message is logged and aborts
        // construction before the layer is touched.
        String textResult = "";
        if (polygonOptions == null || polygonOptions.getPoints() == null
                || polygonOptions.getPoints().size() < 3) {
            textResult = "polygonOptions == null or polygonOptions's points less than 3";
        }
        if (!TextUtils.isEmpty(textResult)) {
            LogUtil.l(textResult);
            return;
        }

        // Each hole contributes its point list to the inherited holes collection. getHoleOptions
        // is iterated directly, without a null check.
        for (HoleOptions holeOption : polygonOptions.getHoleOptions()) {
            holes.add(holeOption.getPoints());
        }

        setStrokeColor(polygonOptions.getStrokeColor());
        setFillColor(polygonOptions.getFillColor());
        setStrokeWidth(polygonOptions.getStrokeWidth());
        setVisible(polygonOptions.isVisible());
        setTextured(polygonOptions.isTextured());
        setColors(polygonOptions.getPattern());
        setPoints(polygonOptions.getPoints());

        // The level is clamped and written back into the options before setLevel, so the stored
        // options already carry the clamped value.
        polygonOptions.level(clampLevel(polygonOptions.getLevel()));
        setLevel(polygonOptions.getLevel());
        setZIndex(polygonOptions.getZIndex());
        setClickable(polygonOptions.isClickable());

        layer.setIntProperty(3001, 0);
        // 设置贴图
        setFillBitmap(polygonOptions.getFillBitmap());
        setSourceOptions(polygonOptions);
    }

    @Override
    public void setColors(int[] pattern) {
        if (isDestroyed()) {
            return;
        }

        // A pattern needs at least two non-negative entries, and only the first two are read. For
        // example, {10, 5} sends [10.0, 5.0] to property 3009, while {0, 0} calls
        // setTextured(dashed) instead. Any rejected pattern returns without changing anything.
        if (pattern == null || pattern.length < 2) {
            return;
        }

        float firstLen = pattern[0];
        float secondLen = pattern[1];
        if (firstLen < 0 || secondLen < 0) {
            return;
        }
        if (firstLen == 0 && secondLen == 0) { // no length
            setTextured(dashed);
        } else {
            final float[] nativePattern = new float[] {firstLen, secondLen};
            layer.setPaintProperty(3009, nativePattern);
        }
        anchorOffset = pattern;
    }

    @Override
    public void setFillBitmap(BitmapDescriptor bitmapDescriptor) {
        super.setFillBitmap(bitmapDescriptor);
        // This mirror step, repeated in the setters below, keeps the stored options matching what
        // the layer shows.
        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).fillBitmap(bitmapDescriptor);
        }
    }

    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);
        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).zIndex(zIndex);
        }
    }

    @Override
    public void setFillColor(int color) {
        super.setFillColor(color);
        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).fillColor(color);
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).strokeWidth(strokeWidth);
        }
    }

    @Override
    public void setClickable(boolean isClickable) {
        if (isDestroyed()) {
            return;
        }

        super.setClickable(isClickable);

        // The layer is clickable only when opacity is non-zero and the inherited clickable flag is
        // set. For example, opacity 0 with setClickable(true) leaves the layer unclickable,
        // although the options still record true.
        if ((Float.compare(opacity, 0) != 0) && clickable) {
            layer.setClickable(isClickable);
        } else {
            layer.setClickable(false);
        }

        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).clickable(isClickable);
        }
    }

    @Override
    public void setPoints(List<LatLng> points) {
        super.setPoints(points);
        // The options' point list is cleared and refilled in place rather than replaced. Null
        // points leave it unchanged.
        if (sourceOptions != null && points != null) {
            ((PolygonOptions) sourceOptions).getPoints().clear();
            ((PolygonOptions) sourceOptions).addAll(points);
        }
    }

    @Override
    public void setLevel(int level) {
        if (isDestroyed()) {
            return;
        }

        // The level is clamped once here, so the layer and the mirrored options receive the same
        // value.
        level = clampLevel(level);
        super.setLevel(level);
        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).level(level);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (isDestroyed()) {
            return;
        }

        super.setVisible(visible);
        // When hidden, the layer never takes clicks; when visible, it follows shown. This ignores
        // opacity, so whichever of setVisible and setClickable runs later decides the layer's
        // click state.
        if (visible) {
            layer.setClickable(shown);
        } else {
            layer.setClickable(false);
        }

        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).visible(visible);
        }
    }

    @Override
    public void setStrokeColor(int color) {
        super.setStrokeColor(color);
        if (sourceOptions != null) {
            ((PolygonOptions) sourceOptions).strokeColor(color);
        }
    }

    @Override
    public Object getTag() {
        // Unlike buildings, polygons keep the tag in the inherited field.
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
