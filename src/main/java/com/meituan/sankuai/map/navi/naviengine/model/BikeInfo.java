/*
 * Mutable holder of a single integer bike type, which is 0 when built with the no-argument
 * constructor.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class BikeInfo {

    @Keep
    private int bikeType = 0;

    public BikeInfo() {

    }

    public BikeInfo(int bikeType) {
        this.bikeType = bikeType;
    }

    public int getBikeType() {
        return bikeType;
    }

    public void setBikeType(int bikeType) {
        this.bikeType = bikeType;
    }
}
