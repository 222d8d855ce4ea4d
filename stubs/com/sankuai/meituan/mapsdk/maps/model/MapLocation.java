// Stand-in for the native map renderer SDK: MapLocation
package com.sankuai.meituan.mapsdk.maps.model;

public class MapLocation {
}
