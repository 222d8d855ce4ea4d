// Stand-in for the native map renderer SDK: MarkerOptions
package com.sankuai.meituan.mapsdk.maps.model;

public class MarkerOptions {
}
