/*
 * Reports whether the device's active network is Wi-Fi, looking up the ConnectivityManager from
 * the given Context once and reusing it.
 */
package com.dianping.networklog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoHelper {
    private final Context context;
    private ConnectivityManager connectivityManager;

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    protected ConnectivityManager getConnectivityManager() {
        // If the lookup throws or returns null, the field stays null and the next call tries
        // again.
        if (connectivityManager == null) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception ignore) {
            }
        }
        return connectivityManager;
    }

    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    public boolean isWifi() {
        // Any exception, or the absence of an active network, reports false.
        boolean result = false;
        try {
            NetworkInfo networkInfo = getActiveNetworkInfo();
            if (networkInfo != null) {
                if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    result = true;
                }
            }
        } catch (Exception ignore) {

        }
        return result;
    }
}
