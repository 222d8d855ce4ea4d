/*
 * Names four zoom modes; the enum carries no fields or methods.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public enum ZoomMode {
    NORMAL,
    MEITUAN,
    TENCENT,
    AMAP
}
