package com.meituan.msi.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

/**
 * The network as MSI's network APIs report it: its type (the codes of
 * com.sankuai.common.utils.NetWorkUtils: -1 none, -2 unknown, 0 Wi-Fi, 1 WAP, 2..4 for 2G..4G),
 * its name (the Wi-Fi's SSID or the mobile operator) and whether it runs through a VPN.
 */
public class NetWorkUtils {

    /**
     * The type and, when asked for, the name; the scene token is the privacy scene the caller
     * reads the network under.
     */
    public static Pair<Integer, String> getNetworkTypeAndName(Context context, String sceneToken, boolean withName) {
        int type = com.sankuai.common.utils.NetWorkUtils.getNetworkType(context);
        String name = "";
        if (withName && type == com.sankuai.common.utils.NetWorkUtils.NETWORK_WIFI) {
            name = com.meituan.android.common.metricx.utils.NetWorkUtils.getWifiName(context);
        } else if (withName && type > com.sankuai.common.utils.NetWorkUtils.NETWORK_WIFI) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            name = telephony == null ? "" : telephony.getNetworkOperatorName();
        }
        return new Pair<>(type, name);
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_NONE:
                return "none";
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_WIFI:
                return "wifi";
            case com.sankuai.common.utils.NetWorkUtils.NETWORK_WAP:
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
     * 1 while the active network runs through a VPN, else 0.
     */
    public static int getVpnState(Context context) {
        return com.meituan.android.common.metricx.utils.NetWorkUtils.getVpnStatus(context);
    }
}
