// Stand-in for the native map renderer SDK: MTMapServiceCenter
package com.sankuai.meituan.mapsdk.mapcore;

public class MTMapServiceCenter {
}
