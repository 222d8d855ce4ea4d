package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The coordinate system of the points a caller hands the map or reads from it. The map itself
 * works in GCJ-02; {@link #DEFAULT} takes points as they are.
 */
public enum CoordinateType {
    DEFAULT,
    GCJ02,
    WGS84
}
