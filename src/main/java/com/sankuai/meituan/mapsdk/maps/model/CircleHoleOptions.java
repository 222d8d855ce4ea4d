/*
 * Holds the center and radius of one circular hole, with setters that return this so they can be
 * chained.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import androidx.annotation.NonNull;

/**
 * 圆形镂空配置项
 */
public class CircleHoleOptions extends BaseHoleOptions {

    /**
     * Stays null, and radius stays 0.0, until the setters are called; nothing here checks either
     * value.
     */
    private LatLng center;
    private double radius;

    public CircleHoleOptions() {
    }

    /**
     * 设置中心点
     *
     * @param center 中心点
     */
    public CircleHoleOptions setCenter(@NonNull LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * 获取中心点
     *
     * @return 中心点
     */
    public LatLng getCenter() {
        return center;
    }

    /**
     * 获取半径
     *
     * @return 半径
     */
    public double getRadius() {
        return radius;
    }

    /**
     * 设置半径
     *
     * @param radius 半径
     */
    public CircleHoleOptions setRadius(double radius) {
        this.radius = radius;
        return this;
    }

}
