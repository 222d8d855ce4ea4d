/*
 * Holds a single int bike type code, with public constants that name its known values.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

@Keep
public class BikeInfo {
    public static final int BIKE_TYPE_UNKNOWN = -1;
    public static final int BIKE_TYPE_BIKE = 0;
    public static final int BIKE_TYPE_ELE_BIKE = 1;

    /**
     * Starts at 0, which equals BIKE_TYPE_BIKE rather than BIKE_TYPE_UNKNOWN, until setBikeType
     * changes it.
     */
    private int bikeType;

    public int getBikeType() {
        return bikeType;
    }

    public void setBikeType(int bikeType) {
        this.bikeType = bikeType;
    }
}
