// Stand-in for the native map renderer SDK: TileCacheType
package com.sankuai.meituan.mapsdk.maps.model;

public class TileCacheType {
}
