package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How one point is converted between the caller's coordinate system and the map's GCJ-02.
 */
public enum ConvertType {
    NONE,
    WGS84_TO_GCJ02,
    GCJ02_TO_WGS84
}
