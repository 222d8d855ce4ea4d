// Stand-in for the native map renderer SDK: TrafficStyle
package com.sankuai.meituan.mapsdk.maps.model;

public class TrafficStyle {
}
