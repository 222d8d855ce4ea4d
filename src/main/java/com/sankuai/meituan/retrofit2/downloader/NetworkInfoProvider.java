/*
 * Decides whether a download may use the current network: WIFI_ONLY needs Wi-Fi connected, and any
 * other type, including GLOBAL_OFF or null, is allowed.
 */
package com.sankuai.meituan.retrofit2.downloader;

import android.content.Context;

import com.sankuai.common.utils.NetWorkUtils;

// 网络状态检查
class NetworkInfoProvider {
    static boolean isNetworkAllowed(Context context, NetworkType networkType) {
        if (networkType == NetworkType.WIFI_ONLY) {
            return NetWorkUtils.isWifiConnected(context);
        }
        return true;
    }
}
