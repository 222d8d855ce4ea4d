/*
 * Holds a text overlay's settings as a chainable builder; each setter stores its argument
 * unchanged and returns the same object, and the matching getter reads it back. No value is
 * checked, and a null text, position or typeface comes back as null.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The options a text overlay is added with: its text and place, size, colours, font and offset.
 */
public class TextOptions {
    private String text;
    private LatLng position;
    /**
     * Until set, the text has size 14, black text, a transparent background, the normal font
     * style, no typeface and zIndex 0, and it is visible.
     */
    private float textSize = 14;
    private int textColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private int fontStyle = Typeface.NORMAL;
    private Typeface typeface;
    private float zIndex;
    private boolean visible = true;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions textSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public TextOptions textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TextOptions backgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Takes an int style constant such as Typeface.BOLD. It is stored apart from typeface(), and
     * each has its own getter.
     */
    public TextOptions fontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TextOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TextOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
