package com.sankuai.meituan.mapsdk.maps;

/**
 * The gesture that moved the camera, if any.
 */
public enum CameraMapGestureType {
    NONE,
    MOVE,
    SCALE,
    ROTATE,
    TILT
}
