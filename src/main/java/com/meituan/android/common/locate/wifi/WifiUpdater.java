/*
 * Turns a raw scan into BSSID/level samples and hands them to the fingerprint cache singleton.
 */
package com.meituan.android.common.locate.wifi;

import android.net.wifi.ScanResult;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.MacUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiUpdater {

    //传进来的原始WiFi参数
    public static synchronized void updateWifis(WifiScanData wifiScanData) {

        // Synchronized on the class, so concurrent scans are converted and pushed one at a time. A
        // null or empty scan returns before reaching the cache, which keeps its previous map.
        // Empty scans are still logged, since logging comes before the emptiness check.
        if (wifiScanData == null) {
            return;
        }

        List<ScanResult> wifis = wifiScanData.getScanResults();
        LogUtils.logData("updateWifis[" + "all" + "]", wifiScanData);

        if (wifis == null || wifis.isEmpty()) {
            return;
        }

        final List<WifiSample> convertedWifis = new ArrayList<>(wifis.size());
        for (ScanResult wifi : wifis) {
            // Each BSSID string is packed to a long by MacUtils, matching the key getAge computes
            // for lookups.
            convertedWifis.add(new ScanResultSample(MacUtils.macToLong(wifi.BSSID), wifi.level));
        }
        WifiFingerprintCache.getInstance().setScanList(convertedWifis);
    }

    public static class ScanResultSample implements WifiSample {

        private long bssid;
        private int rssi;

        ScanResultSample(long bssid, int rssi) {
            this.bssid = bssid;
            this.rssi = rssi;
        }

        @Override
        public long getBssid() {
            return bssid;
        }

        @Override
        public int getRssi() {
            return rssi;
        }
    }
}
