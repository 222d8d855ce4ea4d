/*
 * Reads the active connection from ConnectivityManager through the deprecated NetworkInfo API and
 * derives the extra info text, an IoT-SIM flag and a short type name from it. All three public
 * methods go through activeNetwork, which turns a null context, a missing service or any exception
 * into null, so each caller handles a single no-network case.
 */
package com.sankuai.saas.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Facts about the current network connection.
 */
public final class NetWorkUtils {

    private NetWorkUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    @Nullable
    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The service is always taken from the application context, whatever context was
            // passed in.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The extra info of the active connection; for mobile data this is the APN name. Null when
     * there is no connection.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static String getApnExtraInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Unlike getNetworkTypeShortName, this does not require the network to be connected and
        // returns extra info for any connection type, not only mobile.
        return info == null ? null : info.getExtraInfo();
    }

    /**
     * True when the app is on mobile data through an IoT (machine-to-machine) APN, as used by the
     * SIM cards of store devices.
     */
    @SuppressWarnings("deprecation")
    public static boolean isM2mNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi and other non-mobile types are never treated as M2M, whatever their extra info
        // says.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String apn = info.getExtraInfo();
        if (TextUtils.isEmpty(apn)) {
            return false;
        }
        // Lower-casing with Locale.US makes the match case-insensitive, e.g. "ABC.IOT" becomes
        // "abc.iot" and matches "iot"; a fixed locale avoids rules such as the Turkish dotless i.
        apn = apn.toLowerCase(Locale.US);
        return apn.contains("m2m") || apn.contains("iot");
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" or "none".
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkTypeShortName(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Non-mobile types other than Wi-Fi, e.g. Ethernet or Bluetooth, are also reported as
        // mobile.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // NETWORK_TYPE_NR is a compile-time int constant, so it is inlined and the switch
            // still runs on devices older than the API that added it.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Unknown or newer subtypes fall back to mobile rather than a generation.
            default:
                return "mobile";
        }
    }
}
