/*
 * Holds string IDs for the location icon, source and layers, plus two timing values of 500. The
 * public constructor throws UnsupportedOperationException, so no instance can be made and the
 * class is used only through its static fields.
 */
package com.sankuai.meituan.mapsdk.core.location;

public class LocationLayerConstants {

    /**
     * 禁止实例化
     */
    public LocationLayerConstants() {
        throw new UnsupportedOperationException("Utility classes should not be constructed.");
    }

    public static final int UPDATE_INTERVAL = 500;
    public static final int ANIMATION_DURATION = 500;

    public static final String ICON_ID = "mtmapsdk-location-icon";
    public static final String SOURCE_ID = "mtmapsdk-location-source";
    public static final String LAYER_ID = "mtmapsdk-location-layer";

    public static final String BEARING_ICON_ID = "mtmapsdk-location-bearing-icon";
    public static final String BEARING_LAYER_ID = "mtmapsdk-location-bearing-layer";

    public static final String ACCURACY_LAYER_ID = "mtmapsdk-location-accurancy-layer";
}
