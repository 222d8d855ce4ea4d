/*
 * Gives privacy-layer callers Wi-Fi information by forwarding to the system WifiManager, with each
 * call gated on a permission the app itself must hold. Refused or unavailable calls return null,
 * an empty list, "" or false. getMacAddress goes through getConnectionInfo and so shares its gate.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meituan.android.privacy.interfaces.MtWifiManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Default Wi-Fi manager: it forwards to the system WifiManager when the app holds the Wi-Fi
 * permissions, and answers empty values otherwise.
 */
public class DefWifiManager extends DefBaseMgr implements MtWifiManager {

    private final WifiManager wifiManager;

    public DefWifiManager(Context context, String name) {
        super(context, name);
        this.wifiManager = this.context == null ? null
                : (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    private boolean granted(String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<WifiConfiguration> getConfiguredNetworks() {
        // Configured networks are gated on fine location rather than a Wi-Fi permission. A null
        // platform list also becomes a new empty list.
        if (wifiManager == null || !granted("android.permission.ACCESS_FINE_LOCATION")) {
            return new ArrayList<>();
        }
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        return list == null ? new ArrayList<WifiConfiguration>() : list;
    }

    @Override
    public WifiInfo getConnectionInfo() {
        if (wifiManager == null || !granted("android.permission.ACCESS_WIFI_STATE")) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    @Override
    public byte[] getHardwareAddress() throws SocketException {
        // Reads the hardware address of the network interface named wlan0 through java.net, with
        // no WifiManager or permission check. A missing interface or address gives an empty array,
        // while a SocketException propagates to the caller.
        NetworkInterface ni = NetworkInterface.getByName("wlan0");
        byte[] address = ni == null ? null : ni.getHardwareAddress();
        return address == null ? new byte[0] : address;
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getMacAddress() {
        WifiInfo info = getConnectionInfo();
        // Returns the empty string when the connection info is refused or unavailable.
        return info == null ? "" : info.getMacAddress();
    }

    @Override
    public List<ScanResult> getScanResults() {
        if (wifiManager == null || !granted("android.permission.ACCESS_WIFI_STATE")) {
            return new ArrayList<>();
        }
        List<ScanResult> list = wifiManager.getScanResults();
        return list == null ? new ArrayList<ScanResult>() : list;
    }

    @Override
    public boolean startScan() {
        // Returns false without CHANGE_WIFI_STATE; otherwise it returns the platform's own answer
        // on whether the scan was started.
        return wifiManager != null && granted("android.permission.CHANGE_WIFI_STATE") && wifiManager.startScan();
    }
}
