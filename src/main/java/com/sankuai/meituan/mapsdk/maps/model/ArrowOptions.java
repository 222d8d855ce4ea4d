package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;

import java.util.List;

/**
 * Builder whose setters return this for chaining; apart from setHeight they store values without
 * checks.
 */
public class ArrowOptions {
    private List<LatLng> points;
    /**
     * Kept apart from height: setHeight leaves it untouched and setLegacyHeight leaves height
     * untouched.
     */
    private float legacyHeight;
    /**
     * -1 is the tag when setTag is never called.
     */
    private int tag = -1;
    private int strokeColor = Color.argb(1, 70, 124, 171);
    private float borderWidth = 0;
    private int fillColor = Color.argb(1, 87, 163, 238);
    /**
     * Measured in heightUnit, which defaults to Pixel, so 10 means 10 pixels until setHeight
     * changes the unit.
     */
    private float height = 10; // 默认高度为10像素
    private float width = 8;
    private HeightUnit heightUnit = HeightUnit.Pixel; // 默认像素模式
    private float elevation = 20;
    private boolean visible = true;
    private int level = 1;
    private float zIndex;
    private int borderColor;
    private boolean bordered = true;
    private boolean dashed = false;

    /**
     * 高度属性的单位
     */
    public enum HeightUnit {
        /**
         * 米
         */
        Meter,

        /**
         * 像素
         */
        Pixel
    }

    /**
     * Set height
     *
     * @param height 箭头高度，取绝对值
     * @param unit   箭头高度的单位
     * @return options
     */
    public ArrowOptions setHeight(float height, HeightUnit unit) {
        // Negative heights are flipped, for example -5 becomes 5; NaN stays NaN.
        height = Math.abs(height);

        this.height = height;
        // Height and unit are always replaced together, so one call fully defines the height.
        this.heightUnit = unit;
        return this;
    }

    /**
     * Set legacy height
     *
     * @param height legacy height
     * @return options
     */
    public ArrowOptions setLegacyHeight(float height) {
        this.legacyHeight = height;
        return this;
    }

    /**
     * Set line dashed
     *
     * @param dashed if line dashed, false default
     * @return options
     */
    public ArrowOptions setDashed(boolean dashed) {
        this.dashed = dashed;
        return this;
    }

    /**
     * @param fillColor  箭头填充颜色
     * @return options
     */
    public ArrowOptions setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * 获取箭头填充颜色
     *
     * @return color
     */
    public int getFillColor() {
        return this.fillColor;
    }

    /**
     * 获得箭头高度
     *
     * @return height
     */
    public float getHeight() {
        return this.height;
    }

    /**
     * 返回箭头的level
     *
     * @return level
     */
    public int getLevel() {
        return level;
    }

    /**
     * 返回箭头高于地面的高度
     *
     * @return elevation
     */
    public float getElevation() {
        return elevation;
    }

    /**
     * 获得箭头边框或线的颜色，如果是线的话，代表线的颜色
     *
     * @return color
     */
    public int getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * 获取边框宽度
     *
     * @return width
     */
    public float getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * 该箭头对应的点（线或面）
     *
     * @return points
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * 获得箭头标签
     *
     * @return tag
     */
    public int getTag() {
        return tag;
    }

    /**
     * 获取箭头高度长度单位
     *
     * @return unit
     */
    public HeightUnit getHeightUnit() {
        return this.heightUnit;
    }

    /**
     * 获得箭头宽度
     *
     * @return width
     */
    public float getWidth() {
        return this.width;
    }

    /**
     * 获取legacy height
     *
     * @return legacy height
     */
    public float getLegacyHeight() {
        return legacyHeight;
    }

    /**
     * 是否有边框
     *
     * @return bordered
     */
    public boolean isBordered() {
        return bordered;
    }

    public boolean isDashed() {
        return dashed;
    }

    /**
     * 判定可见情况
     *
     * @return visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 设定箭头浮起的高度
     *
     * @param elevation 箭头浮起的高度
     * @return options
     */
    public ArrowOptions setElevation(float elevation) {
        this.elevation = elevation;
        return this;
    }


    /**
     * 设置箭头边框颜色
     *
     * @param color 箭头边框颜色
     * @return options
     */
    public ArrowOptions setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * 设置箭头边框宽度
     *
     * @param width 箭头边框宽度
     * @return options
     */
    public ArrowOptions setBorderWidth(float width) {
        this.borderWidth = width;
        return this;
    }

    /**
     * 改变箭头对应的点（线或面）
     *
     * @param points 箭头对应的点
     * @return options
     */
    public ArrowOptions setPoints(List<LatLng> points) {
        // The list is kept by reference; later changes to it show through.
        this.points = points;
        return this;
    }

    public ArrowOptions setBordered(boolean bordered) {
        this.bordered = bordered;
        return this;
    }

    /**
     * 设置箭头的level
     *
     * @param level 箭头的level
     * @return options
     */
    public ArrowOptions setLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * 设置箭头标签
     *
     * @param tag 箭头标签
     * @return options
     */
    public ArrowOptions setTag(int tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 设置箭头的绘制层级
     *
     * @param zIndex 层级
     * @return options
     */
    public ArrowOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * 返回箭头的绘制层级
     *
     * @return zIndex
     */
    public float getZIndex() {
        return zIndex;
    }

    /**
     * 设置箭头边框的颜色
     *
     * @param color 颜色
     * @return options
     */
    public ArrowOptions setBorderColor(int color) {
        this.borderColor = color;
        return this;
    }

    /**
     * 返回箭头边框的颜色
     *
     * @return borderColor
     */
    public int getBorderColor() {
        return borderColor;
    }

    public ArrowOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * 设置箭头宽度
     *
     * @param width 箭头宽度
     * @return options
     */
    public ArrowOptions setWidth(float width) {
        this.width = width;
        return this;
    }
}
