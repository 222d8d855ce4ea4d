// Stand-in for the native map renderer SDK: MapViewOptions
package com.sankuai.meituan.mapsdk.maps.model;

public class MapViewOptions {
}
