package com.sankuai.meituan.location.collector.provider;

/**
 * One GPS status event: an NMEA sentence, or the satellites in view and used in the fix.
 */
public class GpsInfo {
    public String nmea;
    public int viewCount;
    public int availableCount;
}
