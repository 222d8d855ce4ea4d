// Stand-in for the native map renderer SDK: MTMap
package com.sankuai.meituan.mapsdk.maps;

public class MTMap {
}
