// Stand-in for the native map renderer SDK: MapTouchListener
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface MapTouchListener {
}
