/*
 * Describes the current network without shared state. getNetworkType maps the active connection,
 * and for mobile the telephony network type, onto the NETWORK_* codes. getNetworkTypeName turns
 * that code into a label, and isNetworkAvailable only checks that an active network exists and is
 * available. getGatewayMac finds the Wi-Fi gateway's hardware address by matching the DHCP gateway
 * IP against the kernel ARP table. Missing context or services give fallback values rather than
 * exceptions.
 */
package com.dianping.base.push.pushservice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dianping.base.push.pushservice.Log;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    public static final int NETWORK_NONE = -2;

    public static final int NETWORK_UNKNOWN = -1;

    public static final int NETWORK_MOBILE = 0;

    public static final int NETWORK_WIFI = 1;

    public static final int NETWORK_2G = 2;

    public static final int NETWORK_3G = 3;

    public static final int NETWORK_4G = 4;

    /**
     * Returns null when context is missing, Wi-Fi is off, DHCP info is absent, no ARP row matches,
     * or anything inside the try throws.
     */
    public static String getGatewayMac(Context con) {
        String gatewayMac = null;
        BufferedReader bufferedReader = null;
        if (con == null) {
            return gatewayMac;
        }
        WifiManager wm = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        try {
            if (!wm.isWifiEnabled()) {
                return gatewayMac;
            }
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            if (dhcpInfo == null) {
                return gatewayMac;
            }
            // A zero gateway falls back to the DHCP server address, which then becomes the IP
            // searched for.
            int gatewayRaw = (dhcpInfo.gateway != 0) ? dhcpInfo.gateway : dhcpInfo.serverAddress;
            FileInputStream fileInputStream = new FileInputStream("/proc/net/arp");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(fileInputStream, Charset.defaultCharset()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Rows are split on runs of spaces, with column 0 read as the IP and column 3 as
                // the hardware address. Shorter rows, such as blank lines, are skipped.
                String[] info = line.split(" +");
                if (info.length < 4) {
                    continue;
                }
                // Parse the dotted IP into the same byte order that DhcpInfo uses (first octet lowest)
                int i = 0;
                int ip = 0;
                int _int = 0;
                int shift = 0;
                int length = info[0].length();
                for (; i < length; i++) {
                    if (info[0].charAt(i) == '.') {
                        ip |= (_int << shift);
                        shift += 8;
                        _int = 0;
                    } else {
                        // Subtracting 48 turns an ASCII digit into its value. Non-digit characters
                        // are not checked.
                        _int = _int * 10 + info[0].charAt(i) - 48;
                    }
                }
                ip |= (_int << shift);
                if (ip == gatewayRaw) {
                    gatewayMac = info[3];
                    break;
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        } finally {
            // Closing the reader also closes the wrapped file stream opened above.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.error(TAG, e.toString());
                }
            }
        }
        return gatewayMac;
    }

    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        // Stays NETWORK_NONE when there is no context, no connectivity service, no active or
        // available network, or an exception is thrown.
        int iNetworkCode = NETWORK_NONE;
        if (null == context) {
            return iNetworkCode;
        }
        try {
            NetworkInfo netinfo = null;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cm) {
                return iNetworkCode;
            }
            netinfo = cm.getActiveNetworkInfo();
            if (null != netinfo && netinfo.isAvailable()) {
                if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    iNetworkCode = NETWORK_WIFI;
                } else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Only mobile connections consult telephony, and a null privacy-wrapped
                    // manager gives plain NETWORK_MOBILE.
                    MtTelephonyManager telephonyManager = Privacy.createTelephonyManager(context, "com.dianping.android.sdk:push");
                    if (null == telephonyManager) {
                        iNetworkCode = NETWORK_MOBILE;
                    } else {
                        // Raw telephony type numbers are grouped into 2G, 3G and 4G. Any number
                        // not listed here falls to NETWORK_MOBILE.
                        switch (telephonyManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                iNetworkCode = NETWORK_MOBILE;
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS: // 1
                            case TelephonyManager.NETWORK_TYPE_EDGE: // 2
                            case 4:
                            case 7:
                            case 11:
                            case 16: // NETWORK_TYPE_GSM
                                iNetworkCode = NETWORK_2G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS: // 3
                            case 9:
                            case 5:
                            case 6:
                            case 8:
                            case 10:
                            case 12:
                            case 14: // NETWORK_TYPE_EHRPD
                            case 15: // NETWORK_TYPE_HSPAP
                            case 17:
                                iNetworkCode = NETWORK_3G;
                                break;
                            case 13: // NETWORK_TYPE_LTE
                            case 18:
                            case 19:
                                iNetworkCode = NETWORK_4G;
                                break;
                            default:
                                iNetworkCode = NETWORK_MOBILE;
                                break;
                        }
                    }
                } else {
                    // An available connection that is neither Wi-Fi nor mobile is reported as
                    // NETWORK_UNKNOWN.
                    iNetworkCode = NETWORK_UNKNOWN;
                }
            }

        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
        return iNetworkCode;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        if (null == context) {
            return false;
        }
        NetworkInfo circleAI = null;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Short-circuit evaluation assigns circleAI only after the manager is known to be
        // non-null, and never calls isAvailable on null.
        return mConnectivityManager != null
                && (circleAI = mConnectivityManager.getActiveNetworkInfo()) != null
                && circleAI.isAvailable();
    }

    public static String getNetworkTypeName(Context context) {
        String result = "";

        // Each code getNetworkType can produce has a case here, so the initial empty string
        // remains only for a code outside that set.
        switch (getNetworkType(context)) {
            case NETWORK_WIFI:
                result = "WIFI";
                break;
            case NETWORK_MOBILE:
                result = "MOBILE";
                break;
            case NETWORK_2G:
                result = "2G";
                break;
            case NETWORK_3G:
                result = "3G";
                break;
            case NETWORK_4G:
                result = "4G";
                break;
            case NETWORK_NONE:
                result = "NONE";
                break;
            case NETWORK_UNKNOWN:
                result = "UNKNOWN";
                break;
        }
        return result;
    }

}
