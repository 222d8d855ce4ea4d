/*
 * Queries ConnectivityManager for network state. getNetworkType maps the active connection to one
 * of the NETWORK_* codes, using the caller's Context. isNetworkAvailable uses NaviInit's global
 * context. On API 23 and above it requires the active network to be validated by the system; below
 * that it falls back to NetworkInfo.isAvailable.
 */
package com.meituan.sankuai.navisdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.meituan.sankuai.navisdk.init.NaviInit;

public class NetWorkUtil {

    public static final int NETWORK_NONE = 0;

    public static final int NETWORK_MOBILE = 1;

    public static final int NETWORK_WIFI = 2;


    /**
     * <p>
     * 当前连接的网络类型
     * 1-移动网络 2-wifi 0-未连接或其他类型
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        //获取连接状态管理类
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
        // Having no active network and having one that isn't connected both report NETWORK_NONE.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_NONE;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }

        // Any other transport, such as Ethernet or Bluetooth, also reports NETWORK_NONE rather
        // than a code of its own.
        return NETWORK_NONE;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable() {
        Context context = NaviInit.getContext();
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Validation means the system has confirmed the network actually works. A
                // connection that is up but not validated therefore gives false.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            }else {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    // Older releases only check isAvailable, which doesn't confirm that the
                    // connection is working.
                    return info.isAvailable();
                }
            }
        }
        // A null context, null capabilities or null network info all end here as false.
        return false;
    }

}
