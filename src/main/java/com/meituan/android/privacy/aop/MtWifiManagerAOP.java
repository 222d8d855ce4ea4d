/*
 * Routes WifiManager network, scan and connection queries, plus the MAC lookups on WifiInfo and
 * NetworkInterface, to a shared MtWifiManager built through Privacy with the hook tag once
 * PrivacyProxy has a context. Before that, the list hooks return new empty lists,
 * getConnectionInfo2 returns null, startScan2 returns false, the MAC string is empty and the
 * hardware address is a zero-length array.
 */
package com.meituan.android.privacy.aop;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meituan.android.privacy.impl.PrivacyProxy;
import com.meituan.android.privacy.interfaces.MtWifiManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class MtWifiManagerAOP {
    private static final String hookTag = "privacy-hook";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built manager to
     * threads that skip the lock.
     */
    private static volatile MtWifiManager instance;

    /**
     * Lazily built once PrivacyProxy.getContext() is non-null. Until then it returns null uncached and the
     * hooks below use fallback values.
     */
    public static MtWifiManager getInstance() {
        if (instance == null) {
            synchronized (MtWifiManagerAOP.class) {
                if (instance == null) {
                    if (PrivacyProxy.getContext() == null) {
                        return null;
                    }
                    instance = Privacy.createWifiManager(PrivacyProxy.getContext(), hookTag);
                }
            }
        }
        return instance;
    }

    public static List<WifiConfiguration> getConfiguredNetworks2(WifiManager origClz) {
        return getInstance() == null ? new ArrayList<>() : getInstance().getConfiguredNetworks();
    }

    public static WifiInfo getConnectionInfo2(WifiManager origClz) {
        return getInstance() == null ? null : getInstance().getConnectionInfo();
    }

    /**
     * SocketException is declared to match NetworkInterface.getHardwareAddress; the fallback
     * branch itself throws nothing.
     */
    public static byte[] getHardwareAddress2(NetworkInterface origClz) throws SocketException {
        return getInstance() == null ? new byte[0] : getInstance().getHardwareAddress();
    }

    public static String getMacAddress2(WifiInfo origClz) {
        return getInstance() == null ? "" : getInstance().getMacAddress();
    }

    public static List<ScanResult> getScanResults2(WifiManager origClz) {
        return getInstance() == null ? new ArrayList<>() : getInstance().getScanResults();
    }

    public static boolean startScan2(WifiManager origClz) {
        // The short-circuit means no scan is requested without a manager, and false is reported.
        return getInstance() != null && getInstance().startScan();
    }
}
