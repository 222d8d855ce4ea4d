// Stand-in for the native map renderer SDK: Marker
package com.sankuai.meituan.mapsdk.maps.model;

public class Marker {
}
