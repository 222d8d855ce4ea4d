package com.sankuai.meituan.mapsdk.maps.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 圆形参数配置类
 */
public final class CircleOptions {

    /**
     * A high byte of 0xFF makes the default stroke fully opaque. fillColor below follows the same
     * rule.
     */
    private int strokeColor = 0xFF888888;
    private float strokeWidth = 10;
    private boolean visible = true;
    private double radius = 0;
    /**
     * Starts at 1. Both setLevel and setLevelLegacy write this field, so the last call wins.
     */
    private int level = 1;
    private float zIndex = 0;
    private boolean clickable = false;
    /**
     * Null until setCenter is called. toString prints it as "point".
     */
    private LatLng center = null;
    private int fillColor = 0xFF00FF00;
    private boolean highlighted = false;
    private float alpha = 1.0f;
    private float scale = 1.0f;


    /**
     * Never null, so getHoles never returns null and the add methods only append.
     */
    private List<CircleHoleOptions> holes = new ArrayList<>();

    /**
     * 添加镂空列表。
     *
     * @param holes 要添加的镂空列表
     * @return 圆形的配置项，以便构建链式调用
     */
    public CircleOptions addHoles(Iterable<CircleHoleOptions> holes) {
        // A null iterable is ignored. Null elements inside it are still added, because entries are
        // not checked.
        if (holes == null) {
            return this;
        }
        // Appends in iteration order and keeps duplicates. Calling this twice with the same list
        // doubles the holes.
        for (CircleHoleOptions holeOptions : holes) {
            this.holes.add(holeOptions);
        }
        return this;
    }

    /**
     * 添加镂空数组。
     *
     * @param holes 要添加的镂空数组
     * @return 圆形的配置项，以便构建链式调用
     */
    public CircleOptions addHoleArray(CircleHoleOptions... holes) {
        // Covers both an explicit null array and a call with no arguments. Null entries inside a
        // non-empty array are still added.
        if (holes == null || holes.length == 0) {
            return this;
        }
        this.holes.addAll(Arrays.asList(holes));
        return this;
    }

    /**
     * 设置是否可见
     *
     * @param visible true可见
     * @return 圆形的配置项，以便构建链式调用
     */
    public CircleOptions setVisible(final boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 设置描绘层级。
     *
     * @param zIndex 层级数值
     * @return 圆形的配置项，以便构建链式调用
     */
    @SuppressWarnings("WeakerAccess")
    public CircleOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * 设置圆心位置
     *
     * @param center 圆心的经纬度
     * @return 圆形的配置项，以便构建链式调用
     */
    public CircleOptions setCenter(@NonNull LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     * @return 圆形的配置项，以便构建链式调用
     * @hide
     */
    public CircleOptions setAlpha(final float alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * 设置缩放比例
     *
     * @param scale 缩放的比例
     * @return 圆形的配置项，以便构建链式调用
     * @hide
     */
    public CircleOptions setScale(final float scale) {
        this.scale = scale;
        return this;
    }

    /**
     * 设置是否高亮。
     *
     * @param isHighlighted 是否高亮
     * @return 圆形的配置项，以便构建链式调用
     */
    public CircleOptions setHighlighted(final boolean isHighlighted) {
        this.highlighted = isHighlighted;
        return this;
    }

    /**
     * 设置圆形的填充颜色
     *
     * @param fillcolor 十六进制的Color值
     * @return 圆形的配置项，以便构建链式调用
     */
    public CircleOptions setFillColor(final int fillcolor) {
        this.fillColor = fillcolor;
        return this;
    }

    /**
     * 获取圆的圆心。
     *
     * @return 圆的中心点 {@link LatLng}对象
     */
    public LatLng getCenter() {
        return center;
    }

    /**
     * 获取圆的Alpha
     *
     * @return 返回圆的Alpha
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 获取缩放比例
     *
     * @return 返回比例
     */
    public float getScale() {
        return scale;
    }

    /**
     * 获取圆的填充颜色
     *
     * @return 十六进制的Color值
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * 获取圆形镂空列表
     *
     * @return 镂空列表
     */
    public List<CircleHoleOptions> getHoles() {
        // Returns the internal list itself. Adding to or clearing the result changes these options
        // directly.
        return holes;
    }

    /**
     * 获取圆的绘制层级。
     *
     * @return 圆的绘制层级
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取圆的半径。
     *
     * @return 圆的半径。
     */
    public double getRadius() {
        return radius;
    }

    /**
     * 获取圆的边框的颜色值
     *
     * @return 十六进制的Color值
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 获取圆的边框宽度
     *
     * @return 边框宽度
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 获取圆形层级。
     *
     * @return 返回圆形层级。
     */
    public float getZIndex() {
        return zIndex;
    }

    /**
     * 圆形是否高亮显示
     *
     * @return true高亮
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * 圆形是否可点击
     *
     * @return true可点击
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isClickable() {
        return clickable;
    }

    /**
     * 获取圆形是否可见
     *
     * @return true可见
     */
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public String toString() {
        // Only some fields are printed. Holes, clickable, highlighted, alpha and scale do not
        // appear here.
        return "CircleOptions{" +
                "strokeColor=" + strokeColor +
                ", strokeWidth=" + strokeWidth +
                ", isVisible=" + visible +
                ", radius=" + radius +
                ", level=" + level +
                ", zIndex=" + zIndex +
                ", point=" + center +
                ", fillColor=" + fillColor +
                '}';
    }

    /**
     * 设置该Circle在哪个Level显示
     *
     * @param level 显示的层级
     * @return 圆的配置项，以便构建链式调用
     */
    @SuppressWarnings("unused")
    public CircleOptions setLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * 设置圆形是否可点击
     *
     * @param clickable 圆形是否可点击
     * @return 圆形的配置项，以便构建链式调用
     */
    @SuppressWarnings("UnusedReturnValue")
    public CircleOptions setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /**
     * 设置圆的半径。
     *
     * @param radius 圆的半径。
     * @return 圆的配置项，以便构建链式调用
     */
    public CircleOptions setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    /**
     * 设置该Circle在哪个Level显示
     *
     * @param level 显示的层级
     */
    @SuppressWarnings("unused")
    @Deprecated
    public void setLevelLegacy(int level) {
        // Same effect as setLevel, but returns nothing, so it cannot be chained.
        this.level = level;
    }

    /**
     * 设置圆的边框的颜色值
     *
     * @param strokeColor 十六进制的Color值
     * @return 圆的配置项，以便构建链式调用
     */
    public CircleOptions setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /**
     * 设置圆的边框宽度
     *
     * @param strokeWidth 边框宽度
     * @return 圆的配置项，以便构建链式调用
     */
    public CircleOptions setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
