// Stand-in for the native map renderer SDK: LatLngBounds
package com.sankuai.meituan.mapsdk.maps.model;

public class LatLngBounds {
}
