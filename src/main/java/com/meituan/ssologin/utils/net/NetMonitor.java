/*
 * Reports whether the device has a connected active network; a null context, a failed connectivity
 * query or a missing network all count as not connected.
 */
package com.meituan.ssologin.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetMonitor {
    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        // If this query throws, info stays null and the method falls through to false.
        try {
            info = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        if (info != null && info.isConnected()) {
            return true;
        }

        return false;
    }
}
