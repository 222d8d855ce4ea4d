package com.meituan.android.privacy.interfaces;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.net.SocketException;
import java.util.List;

/**
 * Wi-Fi access through the privacy layer. Each call is made on behalf of the reason the manager
 * was created with.
 */
public interface MtWifiManager {

    List<WifiConfiguration> getConfiguredNetworks();

    WifiInfo getConnectionInfo();

    byte[] getHardwareAddress() throws SocketException;

    String getMacAddress();

    List<ScanResult> getScanResults();

    boolean startScan();
}
