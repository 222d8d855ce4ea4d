/*
 * Reads a Wi-Fi network's SSID by decoding the raw octets of the hidden wifiSsid object with a
 * detected charset. It falls back to the public SSID whenever that object is missing or any
 * reflective step fails.
 */
package com.sankuai.meituan.location.collector.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

public class WifiUtils {
    public static String getSsid(ScanResult scanResult) {
        try {
            Object wifiSsid = Reflect.getDeclaredFieldValue(scanResult, "wifiSsid");
            if (wifiSsid != null) {
                return decodeSsidBytes(wifiSsid);
            }
            return scanResult.SSID;
        } catch (Exception e) {
            return scanResult.SSID;
        }
    }

    public static String getSsid(WifiInfo wifiInfo) {
        try {
            Object wifiSsid = Reflect.invokeMethod(wifiInfo, "getWifiSsid");
            if (wifiSsid != null) {
                return decodeSsidBytes(wifiSsid);
            }
            return wifiInfo.getSSID();
        } catch (Exception e) {
            return wifiInfo.getSSID();
        }
    }

    private static String decodeSsidBytes(Object wifiSsid) throws Exception {
        if (wifiSsid == null) {
            throw new Exception();
        }
        byte[] bytes = (byte[]) Reflect.invokeMethod(wifiSsid, "getOctets");
        String codeType = CharsetUtils.detectCharset(bytes, bytes.length);
        // An unknown charset name makes this throw, and the callers answer that with the public
        // SSID.
        return new String(bytes, codeType);
    }

}
