// Stand-in for the native map renderer SDK: PolygonOptions
package com.sankuai.meituan.mapsdk.maps.model;

public class PolygonOptions {
}
