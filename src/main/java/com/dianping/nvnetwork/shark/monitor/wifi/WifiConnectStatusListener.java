/*
 * Callbacks that WifiHelper runs on the main thread with Wi-Fi connection snapshots.
 */
package com.dianping.nvnetwork.shark.monitor.wifi;

public interface WifiConnectStatusListener {
    void onWifiConnected(WifiConnectResult result);
    void onWifiUnavailable(WifiConnectResult result);
}
