/*
 * Kinds of camera limits, each with a fixed integer code returned by getValue, numbered 0 to 4 in
 * declaration order.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

public enum CameraOptionRangeType {

    // 最大级别
    MaxZoom(0),
    // 最小级别
    MinZoom(1),
    // 最大倾斜角
    MaxPitch(2),
    // 最小倾斜角
    MinPitch(3),
    // 地图View中心点的地理边界
    CenterBounds(4);

    public int value;

    CameraOptionRangeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
