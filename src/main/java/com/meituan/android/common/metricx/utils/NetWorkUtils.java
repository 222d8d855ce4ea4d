package com.meituan.android.common.metricx.utils;

import android.content.Context;

/**
 * The current network as the metrics reports name it: "wifi", "2g", "3g", "4g", "wap", "none" or
 * "unknown".
 */
public final class NetWorkUtils {

    private NetWorkUtils() {
    }

    public static String getNetworkType(Context context) {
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
}
