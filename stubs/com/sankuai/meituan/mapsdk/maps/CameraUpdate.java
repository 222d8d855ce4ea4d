// Stand-in for the native map renderer SDK: CameraUpdate
package com.sankuai.meituan.mapsdk.maps;

public class CameraUpdate {
}
