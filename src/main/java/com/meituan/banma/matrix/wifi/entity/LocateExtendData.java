/*
 * Builds one collected location record by copying fields from a LocationInfo and stamping the user
 * id and collection time when it is created. Fields the constructor does not set, such as device,
 * screen and wifi details, keep their defaults until a caller fills them. The public fields are
 * read by name through reflection-based serialization, which the Keep annotation preserves.
 */
package com.meituan.banma.matrix.wifi.entity;

import androidx.annotation.Keep;

import com.meituan.banma.matrix.wifi.MatrixWiFi;
import com.meituan.banma.matrix.wifi.time.AppClock;

import java.util.List;

@Keep
public class LocateExtendData {
    //经纬度
    public double latitude = 0;
    public double longitude = 0;
    public float speed = 0f;
    public float bearing;
    //方向
    public double direction;
    //高度
    public double altitude;
    //定位精度
    public float accuracy = 0f;

    public int appForeground;
    public int screenState;
    public int event;
    /**
     * Read from the MatrixWiFi singleton during construction, so that instance and its config must
     * exist before any record is built.
     */
    public long bizUserId = MatrixWiFi.getInstance().config.bizUserId();
    public String deviceBrand;
    public String manufacturer;
    public String provider;
    public List<String> wifiInfo;
    //采集时间time戳(s)
    public long collectTimestamp = AppClock.getCurrentTimeMillis() / 1000L;
    //采集时间
    public long time = AppClock.getCurrentTimeMillis();
    public long locationTime;
    public long wifiFetchTime;
    public boolean isWifiEnable;
    public boolean isWifiScanAlwaysEnable;

    /**
     * With a null argument every location field keeps its default of zero; with a LocationInfo,
     * its -1 defaults for speed and accuracy are copied as they are.
     */
    public LocateExtendData(LocationInfo locationInfo) {
        if (locationInfo != null) {
            latitude = locationInfo.latitude;
            longitude = locationInfo.longitude;
            provider = locationInfo.provider;
            accuracy = locationInfo.accuracy;
            speed = locationInfo.speed;
            locationTime = locationInfo.timestamp;
            bearing = locationInfo.bearing;
            direction = locationInfo.direction;
            altitude = locationInfo.altitude;
        }
    }

}
