// Stand-in for the native map renderer SDK: Polygon
package com.sankuai.meituan.mapsdk.maps.model;

public class Polygon {
}
