package com.sankuai.meituan.location.collector.provider;

/**
 * Snapshot updated in place by GpsReportInfoCache from fixes, NMEA sentences and satellite counts.
 */
public class CollectorGpsInfo {

    // GpsStatus
    int gpsStatus;
    // 总颗数
    int satelliteCount;
    // 用于定位的卫星数量
    int usedInFixCount;
    // 水平精度因子
    double hdop;
    // 位置精度因子
    double pdop;
    // 垂直精度因子
    double vdop;

    /**
     * Fix time from the location itself, unlike receiveTime, which is elapsedRealtime.
     */
    long time;
    // 经度
    double longitude;
    // 纬度
    double latitude;
    boolean valid;

    // 海拔
    double altitude;
    // 精度
    float accuracy;
    // 速度
    float speed;
    // 方位
    float bearing;
    // 接收GPS数据时机
    long receiveTime;
    //获取到gps的时间
    long gpsGotTime;
}
