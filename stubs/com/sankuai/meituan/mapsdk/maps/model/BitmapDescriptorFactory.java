// Stand-in for the native map renderer SDK: BitmapDescriptorFactory
package com.sankuai.meituan.mapsdk.maps.model;

public class BitmapDescriptorFactory {
}
