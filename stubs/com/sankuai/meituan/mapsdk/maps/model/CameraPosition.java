// Stand-in for the native map renderer SDK: CameraPosition
package com.sankuai.meituan.mapsdk.maps.model;

public class CameraPosition {
}
