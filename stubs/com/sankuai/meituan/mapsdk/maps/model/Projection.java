// Stand-in for the native map renderer SDK: Projection
package com.sankuai.meituan.mapsdk.maps.model;

public class Projection {
}
