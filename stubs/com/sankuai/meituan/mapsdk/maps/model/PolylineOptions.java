// Stand-in for the native map renderer SDK: PolylineOptions
package com.sankuai.meituan.mapsdk.maps.model;

public class PolylineOptions {
}
