/*
 * Captures one location fix in a form that can be serialized and replayed. It is built from raw
 * values, from an Android Location, or by deepClone, which goes through the full-value
 * constructor. Only the Location constructor derives gpsQuality, reading it from the fix's extras,
 * and the deprecated type field stays 0 on every constructor path.
 */
package com.meituan.sankuai.navisdk.playback.data;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocTypeInfo;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * 定位相关信息
 */

@Keep
public class LocationPlayback extends BaseRecordData {
    public double latitude; //纬度
    public double longitude; //经度
    public double altitude;//高度，单位为 m
    public float bearing;//方向角，0~360，正北为0，顺时针增长
    public long time;//时间（UTC）
    public float speed;//速度，单位为 m/s
    public float accuracy;//精度，单位为 m
    public int gpsQuality = 0;
    public NaviLocTypeInfo locTypeInfo;

    /**
     * Left at 0: no shown constructor writes a passed value here, and toString omits it.
     */
    @Deprecated
    public int type = 0;

    public LocationPlayback(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The last parameter, though named type, fills locTypeInfo; the deprecated int type is forced
     * to 0.
     */
    public LocationPlayback(double latitude, double longitude, double altitude, float bearing, long time, float speed, float accuracy, int gpsQuality, NaviLocTypeInfo type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.bearing = bearing;
        this.time = time;
        this.speed = speed;
        this.accuracy = accuracy;
        this.gpsQuality = gpsQuality;
        this.type = 0;
        this.locTypeInfo = type;
    }


    /**
     * 保证Location的值全部赋值给LocationPlayback
     *
     * @param location 系统定位
     */
    public LocationPlayback(@NonNull Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        bearing = location.getBearing();
        time = location.getTime();
        speed = location.getSpeed();
        accuracy = location.getAccuracy();
        Bundle bundle = location.getExtras();
        if (bundle != null) {
            // type 已废弃，读取结果不再使用
            bundle.getInt("type", -1);
            if (bundle.containsKey("gpsQuality")) {
                // Only 1, 2 and 3 are kept; any other stored value maps to 0, so 5 or -1 gives 0,
                // and a missing key also gives 0.
                switch (bundle.getInt("gpsQuality")) {
                    case 1:
                        gpsQuality = 1;
                        break;
                    case 2:
                        gpsQuality = 2;
                        break;
                    case 3:
                        gpsQuality = 3;
                        break;
                    default:
                        gpsQuality = 0;
                        break;
                }
            } else {
                gpsQuality = 0;
            }
        }
    }

    public LatLng getLatLng() {
        LatLng latLng = new LatLng(latitude, longitude);
        return latLng;
    }

    /**
     * Copies every value except the deprecated type, which the constructor resets to 0; the same
     * NaviLocTypeInfo object is handed over, so clone and original share it.
     */
    public LocationPlayback deepClone() {
        return new LocationPlayback(latitude, longitude, altitude, bearing, time, speed, accuracy, gpsQuality, locTypeInfo);
    }

    @Override
    public String toString() {
        return "LocationPlayback{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", bearing=" + bearing +
                ", time=" + time +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", gpsQuality=" + gpsQuality +
                ", locTypeInfo=" + locTypeInfo +
                '}';
    }
}
