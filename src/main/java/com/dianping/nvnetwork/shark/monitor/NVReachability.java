/*
 * Offers a static facade over the WifiHelper singleton. Callers start monitoring with a context
 * and listener, query the current Wi-Fi state on demand, and stop by removing their listener.
 * Removing the last listener also unregisters the broadcast receiver, and setLogEnabled switches
 * the shared Logger flag.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.content.Context;

import com.dianping.nvnetwork.shark.monitor.log.Logger;
import com.dianping.nvnetwork.shark.monitor.wifi.WifiConnectResult;
import com.dianping.nvnetwork.shark.monitor.wifi.WifiConnectStatusListener;
import com.dianping.nvnetwork.shark.monitor.wifi.WifiHelper;

public class NVReachability {

    public static void setLogEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void startWifiMonitor(Context context, WifiConnectStatusListener listener) {
        WifiHelper.getInstance().startMonitoring(context, listener);
    }


    public static void stopWifiMonitor(WifiConnectStatusListener listener) {
        WifiHelper.getInstance().removeStatusListener(listener);
    }

    public static WifiConnectResult getWifiConnectResult(Context context) {
        return WifiHelper.getInstance().queryWifiStatus(context);
    }
}
