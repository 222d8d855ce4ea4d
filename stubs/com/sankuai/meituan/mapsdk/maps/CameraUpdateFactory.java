// Stand-in for the native map renderer SDK: CameraUpdateFactory
package com.sankuai.meituan.mapsdk.maps;

public class CameraUpdateFactory {
}
