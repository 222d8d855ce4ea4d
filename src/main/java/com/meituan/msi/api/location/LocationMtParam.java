/*
 * Request-side options for a location call: flags for geo data and detailed results, a scene
 * token, and a nested loader configuration of mode, intervals, wait and cache times, and minimum
 * GPS time and distance.
 */
package com.meituan.msi.api.location;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class LocationMtParam {
    @MsiSupport
    static class LoadConfig {
        public String businessId;
        public String locationMode;
        public int deliverInterval;
        public int gpsWaitTime;
        public int cacheValidTime;
        public boolean gpsMinDataTakeEffect;
        public int gpsMinTime;
        public int gpsMinDistance;
    }

    public boolean enableGeoData;
    public boolean needDetailResult;
    public String sceneToken;
    public LoadConfig loadConfig;
}
