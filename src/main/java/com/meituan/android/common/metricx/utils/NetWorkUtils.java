/*
 * Turns the shared utility's network type code into the report names, and reads the SIM operator,
 * VPN state and Wi-Fi name from system services. The three readers other than getNetworkType catch
 * any exception and fall back to "" or 0, so a missing service or permission never reaches their
 * caller.
 */
package com.meituan.android.common.metricx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;

/**
 * The current network as the metrics reports name it: "wifi", "2g", "3g", "4g", "wap", "none" or
 * "unknown".
 */
public final class NetWorkUtils {

    private NetWorkUtils() {
    }

    public static String getNetworkType(Context context) {
        // Any code without a case here is reported as "unknown".
        switch (com.sankuai.common.utils.NetWorkUtils.getNetworkType(context)) {
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_NONE:
                return "none";
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_WIFI:
                return "wifi";
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_WAP:
                return "wap";
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_2G:
                return "2g";
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_3G:
                return "3g";
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_4G:
                return "4g";
            default:
                return "unknown";
        }
    }

    /**
     * The SIM operator's MCC+MNC, "" when there is none.
     */
    public static String getMccMnc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null from getSimOperator gives "", the same as having no telephony service.
            return tm != null && tm.getSimOperator() != null ? tm.getSimOperator() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 1 while the active network runs through a VPN, else 0.
     */
    public static int getVpnStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm != null ? cm.getNetworkCapabilities(cm.getActiveNetwork()) : null;
            // No connectivity service or no capabilities for the active network gives 0.
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The connected Wi-Fi's SSID without quotes, "" when not on Wi-Fi.
     */
    public static String getWifiName(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The connection info is read through MtWifiManagerAOP.getConnectionInfo2 rather than
            // from the manager directly.
            WifiInfo info = wm != null ? MtWifiManagerAOP.getConnectionInfo2(wm) : null;
            String ssid = info != null ? info.getSSID() : null;
            // WifiManager.UNKNOWN_SSID is what the platform gives when no SSID is available, so it
            // is treated like not being on Wi-Fi.
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // Android wraps UTF-8 SSIDs in double quotes, so "Home" becomes Home. Every quote is
            // removed, including any inside the name.
            return ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }
}
