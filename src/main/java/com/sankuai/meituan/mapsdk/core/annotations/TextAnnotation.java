package com.sankuai.meituan.mapsdk.core.annotations;

import android.graphics.Typeface;

import com.sankuai.meituan.mapsdk.core.render.model.FeatureType;
import com.sankuai.meituan.mapsdk.maps.interfaces.IText;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.TextOptions;

/**
 * A text on the map: a point feature with its text, size, colours and font as properties.
 */
public class TextAnnotation extends AbstractPointLayer implements IText {
    public LatLng position;
    public String text;
    public float textSize;
    public int textColor;
    public int backgroundColor;
    public int fontStyle;
    public Typeface typeface;
    public float scale = 1f;
    public float offsetX;
    public float offsetY;
    public Object data;

    public TextAnnotation(AnnotationContext context, TextOptions options) {
        super(context);
        if (options == null) {
            return;
        }
        textSize = options.getTextSize();
        if (!isRemoved()) {
            feature.setFloatProperty("text-size", textSize);
        }
        typeface = options.getTypeface();
        setTextColor(options.getTextColor());
        setBackgroundColor(options.getBackgroundColor());
        setFontStyle(options.getFontStyle());
        setText(options.getText());
        setZIndex(options.getZIndex());
        setVisible(options.isVisible());
        setPosition(options.getPosition());
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public void setPosition(LatLng position) {
        if (position == null || isRemoved()) {
            return;
        }
        this.position = position;
        feature.setPointGeometry(FeatureType.Point, position);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        if (!isRemoved() && text != null) {
            feature.setStringProperty("text", text);
        }
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setTextColor(int color) {
        this.textColor = color;
        if (!isRemoved()) {
            feature.setFloatProperty("text-color", color);
        }
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public int getFontStyle() {
        return fontStyle;
    }

    @Override
    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public float getRotateAngle() {
        return rotation;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getAlpha() {
        return opacity;
    }

    @Override
    public void destroy() {
        remove();
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }
}
