/*
 * Reports whether the device has a usable network. getActiveNetworkInfo turns a missing
 * ConnectivityManager, a network that is neither connected nor connecting, or any thrown exception
 * into null, and isNetworkAvailable maps that null to false.
 */
package com.sankuai.xm.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static final int NETWORK_TYPE_NONE = 0;

    public static final int NETWORK_TYPE_WIFI = 1;

    public static final int NETWORK_TYPE_MOBILE = 2;

    public static final int NETWORK_TYPE_OTHER = 3;

    public static final ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null)
            return null;
        NetworkInfo networkInfo;
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as available, so isNetworkAvailable can
            // return true before the link is fully up.
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                networkInfo = null;
            }
        } catch (Exception exception) {
            networkInfo = null;
        }

        return networkInfo;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null)
            return false;
        return true;
    }
}
