package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.PixelUtil;

/**
 * Builds the overlay drawn on a focused key view from its focus style: borderWidth, borderRadius
 * (dp), borderColor and backgroundColor (a color int or a color string).
 */
public class DrawableHelper {

    public static Drawable createDrawableFromStyle(ReadableMap style) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color(style, "backgroundColor", Color.TRANSPARENT));
        if (style.hasKey("borderRadius") && !style.isNull("borderRadius")) {
            drawable.setCornerRadius(PixelUtil.toPixelFromDIP(style.getDouble("borderRadius")));
        }
        if (style.hasKey("borderWidth") && !style.isNull("borderWidth")) {
            int width = Math.round(PixelUtil.toPixelFromDIP(style.getDouble("borderWidth")));
            drawable.setStroke(width, color(style, "borderColor", Color.BLACK));
        }
        return drawable;
    }

    private static int color(ReadableMap style, String key, int defaultColor) {
        if (!style.hasKey(key) || style.isNull(key)) {
            return defaultColor;
        }
        if (style.getType(key) == ReadableType.Number) {
            return (int) (long) style.getDouble(key);
        }
        if (style.getType(key) == ReadableType.String) {
            try {
                return Color.parseColor(style.getString(key));
            } catch (IllegalArgumentException e) {
                return defaultColor;
            }
        }
        return defaultColor;
    }
}
