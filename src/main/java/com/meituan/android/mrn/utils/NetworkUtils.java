/*
 * Downloads a file over HTTP, using a new OkHttp client on each call, and reads the device's
 * connection facts from platform services: connection type, local IP address, carrier name and
 * Wi-Fi SSID. The readers return a fallback (NETWORK_NO or an empty string) when the context, the
 * service or the connection info is missing. download instead reports a failure as an IOException.
 */
package com.meituan.android.mrn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads for the debug kit and the device's network facts for its log collectors.
 */
public class NetworkUtils {

    /**
     * NETWORK_UNKNOWN covers connected types other than Wi-Fi, mobile and Ethernet, and NETWORK_NO
     * means there is no active connected network.
     */
    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_ETHERNET,
        NETWORK_NO,
        NETWORK_UNKNOWN
    }

    private NetworkUtils() {
    }

    /** Writes the body of a GET of url to file; an answer other than 2xx is an IOException. */
    public static void download(String url, File file) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute();
        // The finally block closes the response on every path, including both throws.
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download " + url + " failed: HTTP " + response.code());
            }
            InputStream is = response.body().byteStream();
            // A false return from the copy becomes an IOException that names the target file.
            if (!IOUtil.copyStreamToFile(is, file)) {
                throw new IOException("download " + url + " failed: cannot write " + file);
            }
        } finally {
            response.close();
        }
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that is not yet connected counts as no network.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /** The first non-loopback address of an interface that is up, IPv4 or IPv6 as asked; "" if none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces that are down or loopback are skipped, and the first matching address in
            // enumeration order wins. So with Wi-Fi and mobile both up, the result depends on the
            // order of the interfaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Comparing the instanceof test with useIPv4 picks the address family: true
                    // keeps only Inet4Address, and false keeps only addresses that are not IPv4.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during enumeration ends the search, and the method falls through to
            // the empty string.
            e.printStackTrace();
        }
        return "";
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getSSID(Context context) {
        // The Wi-Fi service is taken from the application context, not from the context passed in.
        WifiManager manager = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // The SSID is returned as the platform gives it, which may include surrounding double
        // quotes.
        return info == null ? "" : info.getSSID();
    }
}
