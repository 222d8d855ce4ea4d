// Stand-in for the native map renderer SDK: Platform
package com.sankuai.meituan.mapsdk.maps.model;

public enum Platform {
}
