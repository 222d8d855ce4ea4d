/*
 * The two map environments; MapsInitializer starts on RELEASE and restores it for null.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public enum MTMapEnv {
    RELEASE,
    STAGE
}
