// Stand-in for the native map SDK's Platform: which rendering platform hosts the map.
package com.sankuai.meituan.mapsdk.maps.model;

public enum Platform {
    NATIVE,
    MRN,
    MMP
}
