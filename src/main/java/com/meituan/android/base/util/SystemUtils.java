/*
 * Collects the distinct SSIDs from the latest Wi-Fi scan results. It returns an empty list when
 * the context is null, no Wi-Fi service is available, neither location permission is granted, or
 * the lookup throws.
 */
package com.meituan.android.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;
import com.sankuai.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemUtils {

    public static WifiManager wifiManager;

    public static List<String> getWifiSsids(Context context) {
        List<String> wifis = new ArrayList<>();
        if (context == null) {
            return wifis;
        }
        // Uses the application context, and also stores the manager in the public static field.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanRets = null;
        if (wifiManager != null) {
            try {
                // Either coarse or fine location permission is enough; with neither, the scan
                // results are not read.
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    scanRets = MtWifiManagerAOP.getScanResults2(wifiManager);
                }
            } catch (Throwable e) {
            }
        }

        if (!CollectionUtils.isEmpty(scanRets)) {
            for (ScanResult sr : scanRets) {
                // Keeps first-seen order and drops repeated SSIDs, so two access points with the
                // same name appear once.
                if (sr != null && !wifis.contains(sr.SSID)) {
                    wifis.add(sr.SSID);
                }
            }
        }

        return wifis;
    }
}
