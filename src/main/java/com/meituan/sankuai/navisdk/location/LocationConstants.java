/*
 * Holds shared location constants in a holder class that cannot be instantiated.
 */
package com.meituan.sankuai.navisdk.location;

public final class LocationConstants {

    private LocationConstants() {
        // 工具类禁止实例化
    }

    /**
     * 距离单位
     */
    public static final String DISTANCE_UNIT = "kilometers";

    public static final int[] ACCURACY_THRESHOLDS = {17, 30, 90, 100};

    public static final int SCALE_FACTOR = 2;
}
