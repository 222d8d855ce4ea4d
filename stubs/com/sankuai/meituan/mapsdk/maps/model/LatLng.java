// Stand-in for the native map renderer SDK: LatLng
package com.sankuai.meituan.mapsdk.maps.model;

public class LatLng {
}
