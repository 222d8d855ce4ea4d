package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * The map view that a map adapter creates; callers hold it by this type only.
 */
public interface IMapView {
}
