// Stand-in for the native map SDK's ZoomMode: which zoom-level scale the map uses.
package com.sankuai.meituan.mapsdk.maps.interfaces;

public enum ZoomMode {
    NORMAL,
    MEITUAN
}
