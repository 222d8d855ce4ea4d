/*
 * Plain holder for one position fix; -1 in speed, accuracy, direction and altitude marks a value
 * that was never set.
 */
package com.meituan.banma.matrix.wifi.entity;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class LocationInfo {

    public static final String GPS_PROVIDER = "gps";
    public static final String NETWORK_PROVIDER = "network";

    // 纬度
    public double latitude;
    // 经度
    public double longitude;
    // 速度
    public float speed = -1;
    // 精度
    public float accuracy = -1;
    // 方向
    public float bearing = 1;
    // 时间
    public long timestamp;
    public double direction = -1;
    // 高度
    public double altitude = -1;
    // 位置源
    public String provider;

    /**
     * Limits provider strings to the two constants at compile time only; with source retention
     * nothing is checked at run time.
     */
    @StringDef({GPS_PROVIDER, NETWORK_PROVIDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationProvider {
    }

}
