/*
 * Wraps a location that enters fusion, pairing it with the time it was added, a GNSS scale factor
 * and the Wi-Fi scan seen with it. The constructor hands the original location to the MtLocation
 * constructor and also keeps it as a separate reference, which getMtLocation returns.
 */
package com.meituan.android.common.locate.fusionlocation;

import android.net.wifi.ScanResult;

import com.meituan.android.common.locate.MtLocation;

import java.util.List;

public class FusionLocation extends MtLocation {
    //location加入FusionLocation的时间戳
    private long locationAddToFusionTS = 0;
    //原始location
    private MtLocation location;
    //gnss实时缩放系数
    private double gnssScaleFactor;
    // 伴随的wifi列表
    private List<ScanResult> wifiList;

    public List<ScanResult> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<ScanResult> wifiList) {
        // Keeps the caller's list object itself, so later changes to that list show through
        // getWifiList.
        this.wifiList = wifiList;
    }

    public FusionLocation(long locationAddToFusionTS, MtLocation location
            , double gnssScaleFactor, List<ScanResult> wifiList){

        // Java requires this call first; it builds the inherited MtLocation state from the given
        // location.
        super(location);
        this.locationAddToFusionTS = locationAddToFusionTS;
        this.location = location;
        this.gnssScaleFactor = gnssScaleFactor;
        this.wifiList = wifiList;
    }

    public long getLocationAddToFusionTS() {
        return locationAddToFusionTS;
    }

    public void setLocationAddToFusionTS(long locationAddToFusionTS) {
        this.locationAddToFusionTS = locationAddToFusionTS;
    }

    public double getGnssScaleFactor() {
        return gnssScaleFactor;
    }

    public void setGnssScaleFactor(double gnssScaleFactor) {
        this.gnssScaleFactor = gnssScaleFactor;
    }

    /**
     * Returns the held original, not this wrapper; after setLocation it can differ from the
     * location the inherited state came from.
     */
    public MtLocation getMtLocation() {
        return location;
    }

    /**
     * Replaces only the held reference; inherited MtLocation state from the constructor stays
     * unchanged.
     */
    public void setLocation(MtLocation location) {
        this.location = location;
    }
}
