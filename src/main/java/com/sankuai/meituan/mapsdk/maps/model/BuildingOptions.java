/*
 * Collects the outline points, extrusion height, fill color, level and z-index for a building
 * through chained setters, each returning this. Defaults are no points, height 0, black, level 2
 * and z-index 0. Only the points and height setters guard their input; the others store any value
 * given.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import java.util.List;

public final class BuildingOptions {
    /**
     * Stays null until setPoints gets a non-empty list.
     */
    private List<LatLng> points = null;

    private float height = 0.0f;

    @ColorInt
    private int color = Color.BLACK;

    private int level = 2;

    /**
     * 设置zIndex值indicating覆盖物drawing 顺序
     */
    private float zIndex = 0;

    public BuildingOptions() {

    }

    /**
     * 设置形状的各点坐标，为空时保持原值
     *
     * @param points 构成形状的各点坐标,形状会自动封闭
     * @return BuildingOptions
     */
    public BuildingOptions setPoints(List<LatLng> points) {
        // Null or empty input is ignored, so an earlier outline survives; a non-empty list is
        // stored by reference, so later edits to that list show through.
        if (points != null && points.size() > 0) {
            this.points = points;
        }

        return this;
    }

    /**
     * 设置形状的填充色
     *
     * @param color 形状的填充色
     * @return BuildingOptions
     */
    public BuildingOptions setColor(@ColorInt int color) {
        this.color = color;
        return this;
    }

    /**
     * @return 形状的填充色
     */
    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * @return 挤出高度
     */
    public float getHeight() {
        return height;
    }

    /**
     * @return level值
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return 构成形状的各点坐标,形状会自动封闭
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * @return 设置zIndex值indicating覆盖物drawing 顺序
     */
    public float getZIndex() {
        return zIndex;
    }

    /**
     * 设置形状的高度，小于0时按0处理.
     *
     *@param height 形状的高度
     *
     *@return BuildingOptions
     */
    public BuildingOptions setHeight(float height) {
        // Negative heights clamp to zero: -5.0f stores 0.0f, while 12.5f is kept as is.
        this.height = Math.max(0.0f, height);
        return this;
    }

    /**
     * 设置level值
     *
     * @param level level值
     * @return BuildingOptions
     */
    public BuildingOptions setLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * 设置z值indicating覆盖物drawing 顺序
     *
     * @return BuildingOptions
     */
    public BuildingOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    public String toString() {
        // Lists the points list's own toString along with height, color as a raw int, level and
        // zIndex.
        return "BuildingOptions{"
                + "points=" + points
                + ", height=" + height
                + ", color=" + color
                + ", level=" + level
                + ", zIndex=" + zIndex
                + '}';
    }
}
