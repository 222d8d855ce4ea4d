// Stand-in for the native map renderer SDK: MapUtils
package com.sankuai.meituan.mapsdk.maps;

public class MapUtils {
}
