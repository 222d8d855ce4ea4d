/*
 * Turns an options object into an extruded building polygon on a native render layer. The
 * constructor checks the options and then configures the layer through its own setters: points,
 * height, color, level and z-index. It stores the options last. Each setter does nothing once the
 * annotation is destroyed. Otherwise it writes to the layer through numeric property keys and to a
 * public field, which the getters return. Tags and color patterns are not supported, so getTag
 * always returns null.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.sankuai.meituan.mapsdk.core.render.RenderEngine;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.interfaces.IBuilding;
import com.sankuai.meituan.mapsdk.maps.model.BuildingOptions;

public class BuildingAnnotation extends AbstractPolygonLayer implements IBuilding {
    public static final float DEFAULT_HEIGHT = 0.0F;
    public float height;
    public @ColorInt int color;
    public int level;

    public BuildingAnnotation(final AnnotationContext annotationContext,
                              final BuildingOptions buildingOptions) {
        super(annotationContext);

        // A polygon needs at least three points. On null or shorter input the constructor logs and
        // returns early, leaving the layer unconfigured and no source options stored.
        if (buildingOptions == null || buildingOptions.getPoints() == null
                || buildingOptions.getPoints().size() < 3) {
            LogUtil.l("buildingOptions == null or buildingOptions's points less than 3");
            return;
        }

        setPoints(buildingOptions.getPoints());
        setHeight(buildingOptions.getHeight());
        setColor(buildingOptions.getColor());
        setLevel(buildingOptions.getLevel());
        setZIndex(buildingOptions.getZIndex());

        // Property 2005 is always set to DEFAULT_HEIGHT, whatever height the options asked for,
        // and building layers never accept clicks.
        layer.setFloatProperty(2005, DEFAULT_HEIGHT);
        layer.setClickable(false);
        setSourceOptions(buildingOptions);
    }

    @Override
    public void setHeight(float height) {
        if (isDestroyed()) {
            return;
        }

        // Negative heights are raised to DEFAULT_HEIGHT. For example, -5 becomes 0.0 and 12.5
        // stays 12.5. The clamped value is what getHeight later reports.
        this.height = Math.max(DEFAULT_HEIGHT, height);
        layer.setIntProperty(2007, 0);
        layer.setFloatProperty(2006, this.height);
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setLevel(int level) {
        if (isDestroyed()) {
            return;
        }

        // The clamped value is both kept and passed on, so getLevel returns exactly what the layer
        // received.
        this.level = clampLevel(level);
        super.setLevel(this.level);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public void setTag(Object o) {
    }

    @Override
    public void setColor(final @ColorInt int color) {
        if (isDestroyed()) {
            return;
        }

        this.color = color;
        layer.setFloatProperty(2000, RenderEngine.N(color));

        // The full ARGB value went to property 2000 above. Here alpha is dropped: 0x80FF0000
        // becomes 0xFFFF0000, and one array built from that opaque RGB is shared by properties
        // 2010 and 2001.
        int colorRgb = Color.rgb(Color.red(color), Color.green(color),
                Color.blue(color));
        final float[] finalColor = RenderEngine.S(colorRgb);
        layer.setPaintProperty(2010, finalColor);
        layer.setPaintProperty(2001, finalColor);
    }

    @Override
    public @ColorInt int getColor() {
        return color;
    }

    /**
     * Patterns are ignored for buildings.
     */
    @Override
    public void setColors(int[] pattern) {
    }
}
