// Stand-in for the native map renderer SDK: VisibleRegion
package com.sankuai.meituan.mapsdk.maps.model;

public class VisibleRegion {
}
