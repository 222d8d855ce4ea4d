package com.sankuai.meituan.mapsdk.maps.model;

/**
 * The direction of a point: {@link #IN} from the caller into the map, {@link #OUT} from the map
 * back to the caller.
 */
public enum DataFlowType {
    IN,
    OUT
}
