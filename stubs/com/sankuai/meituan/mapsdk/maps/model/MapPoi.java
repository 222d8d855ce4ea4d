// Stand-in for the native map renderer SDK: MapPoi
package com.sankuai.meituan.mapsdk.maps.model;

public class MapPoi {
}
