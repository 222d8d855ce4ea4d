// Stand-in for the native map SDK's MTMapEnv: which map service environment the SDK talks to.
package com.sankuai.meituan.mapsdk.maps.model;

public enum MTMapEnv {
    PRODUCTION,
    STAGE
}
