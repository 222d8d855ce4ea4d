/*
 * Reads connectivity, Wi-Fi and IP information from Android system services and returns it as
 * constants, strings or JSON. Most failures become an empty, null or default result instead of an
 * exception. The Wi-Fi readers get an MtWifiManager from Privacy.createWifiManager with a
 * caller-given source, then format the current connection, the scan results or both. The
 * connection-type checks read ConnectivityManager's active NetworkInfo. The IP lookup takes the
 * first address that is neither loopback nor link-local; for IPv6 it packs the bytes into groups,
 * marks the longest zero run and prints the groups.
 */
package com.dianping.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.MtWifiManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * The string methods return this when there is no data. getCurrentWifiInfo and getWifiSnapshot
     * return null instead only when creating the wifi manager throws.
     */
    public static final String EMPTY = "";

    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    public static final String NETWORK_5G = "5G";

    /**
     * Values of getNetworkCategory; there is no 5G category.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;

    /**
     * Values of getWifiConnectionState.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_UNKNOWN = -1;

    /**
     * 16 IPv6 bytes read two at a time give 8 groups.
     */
    private static final int IPV6_GROUP_COUNT = 8;

    /**
     * Builds one object per scan result with keys ssID, mac and weight, where weight is the signal
     * level. Returns an empty array if creating the manager throws or yields null; a null manager
     * makes getScanResults throw, and that is caught. A failure partway through keeps the objects
     * already added.
     */
    public static JSONArray getWifiScanJson(Context context, String source) {
        JSONArray wifiArray = new JSONArray();
        MtWifiManager wifiManager;

        try {
            wifiManager = Privacy.createWifiManager(context, source);
        } catch (Throwable e) {
            e.printStackTrace();
            return wifiArray;
        }

        List<ScanResult> scanResults = null;
        try {
            scanResults = wifiManager.getScanResults();
            if (scanResults != null && !scanResults.isEmpty()) {
                for (ScanResult result : scanResults) {
                    JSONObject wifiJson = new JSONObject();
                    wifiJson.put("ssID", result.SSID);
                    wifiJson.put("mac", result.BSSID);
                    wifiJson.put("weight", result.level);
                    wifiArray.put(wifiJson);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return wifiArray;
    }

    /**
     * marks the longest run (at least two) of zero groups with -1, so that it is printed as '::'
     */
    private static void collapseLongestZeroRun(int[] longs) {
        int max = -1;
        int maxBegin = -1;
        int zeroBegin = -1;

        // Runs one index past the end so that a zero run reaching the last group is closed by the
        // same else branch.
        for (int i = 0; i < longs.length + 1; i++) {
            if (i < longs.length && longs[i] == 0) {
                if (zeroBegin < 0) {
                    zeroBegin = i;
                }
            } else if (zeroBegin >= 0) {
                int length = i - zeroBegin;
                // Strict comparison keeps the first of equally long runs. Example:
                // [1,0,0,2,0,0,3,4] marks only indexes 1 and 2.
                if (length > max) {
                    maxBegin = zeroBegin;
                    max = length;
                }
                zeroBegin = -1;
            }
        }
        // A single zero group is not marked and is printed as 0.
        if (max >= 2) {
            Arrays.fill(longs, maxBegin, maxBegin + max, -1);
        }
    }

    /**
     * Returns "ssid,bssid,rssi". It returns null if creating the manager throws, and EMPTY if the
     * manager is null, there is no SSID or reading fails.
     */
    public static String getCurrentWifiInfo(Context context, String source) {
        Log.debug("TestNetworkUtils", "**********************");
        MtWifiManager wifiManager;

        try {
            wifiManager = Privacy.createWifiManager(context, source);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        String wifiString = EMPTY;
        if (wifiManager == null) {
            return EMPTY;
        }

        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
            // Replacing the separators keeps ',' and '|' free for the fields and for the entries
            // that getWifiSnapshot joins. Example: SSID "a,b|c" with quotes becomes a_b-c.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                // 去掉SSID两端的引号，并替换其中的分隔符
                wifiString = String.format(Locale.US, "%s,%s,%d", stripSsidQuotes(wifiInfo.getSSID()).replace("|", "-").replace(",", "_").replace("&", "-"), wifiInfo.getBSSID(), wifiInfo.getRssi());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return wifiString;
    }

    /**
     * The length check matters for a lone quote character: it both starts and ends with a quote,
     * and substring(1, 0) would throw.
     */
    private static String stripSsidQuotes(String ssid) {
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 返回值：无可用网络时为STATE_UNKNOWN，当前网络为wifi时为STATE_CONNECTED，其他网络为STATE_DISCONNECTED
     */
    public static int getWifiConnectionState(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo active = mgr.getActiveNetworkInfo();
        // A network that is still connecting counts, so Wi-Fi in the middle of connecting already
        // gives STATE_CONNECTED.
        boolean isConnect = (active != null && active.isConnectedOrConnecting());

        if (isConnect) {
            return active.getType() == ConnectivityManager.TYPE_WIFI ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        return STATE_UNKNOWN;
    }

    /**
     * Android M and later read the active network's link properties; older versions enumerate the
     * network interfaces. Returns null for a null context or when no usable address is found.
     */
    public static String getLocalIpAddress(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String ip;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ip = getIpAddressFromLinkProperties(connectivityManager);
        } else {
            ip = getIpAddressFromInterfaces(connectivityManager);
        }

        return ip;
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.M)
    private static String getIpAddressFromLinkProperties(ConnectivityManager conn) {

        if (conn == null) {
            return null;
        }
        Network activeNetwork = conn.getActiveNetwork();
        LinkProperties linkProperties = conn.getLinkProperties(activeNetwork);
        if (activeNetwork == null || linkProperties == null) {
            return null;
        } else {
            List<LinkAddress> addressList = linkProperties.getLinkAddresses();
            // The first address that is neither loopback nor link-local wins. It can be IPv4 or
            // IPv6, depending on list order.
            for (LinkAddress linkAddress : addressList) {
                InetAddress address = linkAddress.getAddress();
                if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {//取得ipv4或是ipv6的可视化ip地址
                    return formatIpAddress(address);
                }
            }
        }
        return null;
    }

    /**
     * Checks only that the active network is connected, then scans every interface in enumeration
     * order. The address returned may therefore belong to a different interface than the active
     * one. Enumeration errors are caught and give null.
     */
    private static String getIpAddressFromInterfaces(ConnectivityManager connectivityManager) {

        if (connectivityManager == null) {
            return null;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || networkInfo.isConnected() == false) {
            return null;
        } else {

            Enumeration en;
            try {
                en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
                    Enumeration addressList = networkInterface.getInetAddresses();
                    while (addressList.hasMoreElements()) {
                        InetAddress address = (InetAddress) addressList.nextElement();
                        if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {//取得ipv4或是ipv6的可视化ip地址
                            return formatIpAddress(address);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps the active NetworkInfo's subtype to a label. Network types other than Wi-Fi and mobile,
     * unlisted subtypes and exceptions all give EMPTY.
     */
    public static String getNetworkTypeString(Context context) {
        if (context == null) {
            return EMPTY;
        }

        try {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager == null) {
                return EMPTY;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return EMPTY;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                // Tested before the switch because none of its cases return NETWORK_5G.
                if (subType == 20) {
                    return NETWORK_5G;
                }
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case 11: // TelephonyManager.NETWORK_TYPE_IDEN:
                        return NETWORK_2G;

                    case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
                    case 10: // TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case 14: // TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NETWORK_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORK_4G;
                    // HSPAP is listed separately but also maps to 3G.
                    case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NETWORK_3G;
                    default:
                        return EMPTY;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EMPTY;
    }

    /**
     * Unlike getNetworkTypeString, the mobile generation comes from a telephony manager created
     * through Privacy with the given source, not from the NetworkInfo subtype. A null telephony
     * manager gives TYPE_2G, and a type with no matching case gives TYPE_UNKNOWN.
     */
    public static int getNetworkCategory(Context context, String source) {
        if (context == null) {
            return TYPE_UNKNOWN;
        }

        try {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager == null) {
                return TYPE_UNKNOWN;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return TYPE_UNKNOWN;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                MtTelephonyManager telephonyManager = Privacy.createTelephonyManager(context, source);
                if (telephonyManager == null) {
                    return TYPE_2G;
                }
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case 11: // TelephonyManager.NETWORK_TYPE_IDEN:
                        return TYPE_2G;

                    case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
                    case 10: // TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case 14: // TelephonyManager.NETWORK_TYPE_EHRPD:
                        return TYPE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return TYPE_4G;
                    case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                        return TYPE_3G;
                    default:
                        return TYPE_UNKNOWN;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TYPE_UNKNOWN;
    }

    /**
     * Formats the 8 16-bit IPv6 groups; groups marked with -1 are written as '::'
     */
    private static String formatIpv6(int[] longs) {
        // 39 characters is 8 groups of at most 4 hex digits plus 7 colons, the longest form with
        // no collapse.
        StringBuilder sb = new StringBuilder(IPV6_GROUP_COUNT * 4 + 7);
        boolean lastAppended = false;

        for (int i = 0; i < longs.length; ++i) {
            // Every marked group is negative, while a real group lies between 0 and 65535.
            boolean append = longs[i] >= 0;
            if (append) {
                if (lastAppended) {
                    sb.append(':');
                }
                sb.append(Integer.toHexString(longs[i]));
            } else if (i == 0 || lastAppended) {
                sb.append("::");
            }
            lastAppended = append;
        }

        return sb.toString();
    }

    /**
     * Any exception, including the NullPointerException from a null context, gives false. On
     * failure this method and isNetworkConnected both report false, so they are not exact
     * opposites.
     */
    public static boolean isNetworkDisconnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            return network == null || !network.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            isConnected = (network != null && network.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    /**
     * Looks only at the type of the active network, not at whether it is connected yet. Failures
     * give false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        boolean res = false;
        try {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                res = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return res;
    }

    private static void logNetworkInterfaces() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            int numNetworkInterface = 0;
            int numInetAddresses = 0;
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();

                numNetworkInterface++;

                Enumeration<InetAddress> inetAddressesEnumeration = networkInterface.getInetAddresses();
                while (inetAddressesEnumeration.hasMoreElements()) {

                    numInetAddresses++;

                    InetAddress address = inetAddressesEnumeration.nextElement();
                    String result = "";
                    if (address.isLinkLocalAddress()) {
                        result = "the type is LinkLocalAddress";
                    } else if (address.isLoopbackAddress()) {
                        result = "the type is LoopbackAddress";
                    } else if (address.isMulticastAddress()) {
                        result = "the type is MulticastAddress";
                    } else if (address.isSiteLocalAddress()) {
                        result = "the type is SiteLocalAddress";
                    } else if (address instanceof Inet6Address) {
                        result = "the type is Inet6Address";
                    } else if (address instanceof Inet4Address) {
                        result = "the type is Inet4Address";
                    }

                    result += "  IP Address " + formatIpAddress(address);

                    Log.debug("TestNetworkUtils", result);
                }
            }

            Log.debug("TestNetworkUtils", "NetworkInterface size is " + numNetworkInterface);
            Log.debug("TestNetworkUtils", "InetAddress size is " + numInetAddresses);

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * IPv4 uses the platform's dotted form. Any other address is read as 16 bytes, split into 8
     * groups, its longest zero run is marked, and the groups are printed in hex. Example: bytes 00
     * 01 00 02 followed by ten zero bytes and 00 03 print as 1:2::3.
     */
    private static String formatIpAddress(InetAddress address) {
        if (address instanceof Inet4Address) {
            String hostAddr = address.getHostAddress();
            return hostAddr;
        }

        byte[] addr = address.getAddress();
        int[] longs = new int[IPV6_GROUP_COUNT];

        for (int i = 0; i < IPV6_GROUP_COUNT; ++i) {
            // With the two high bytes zero, each group is the 16-bit value of a byte pair; for
            // example, 0x12 and 0x34 give 0x1234.
            longs[i] = packIpv4Word((byte) 0, (byte) 0, addr[i * 2], addr[i * 2 + 1]);
        }

        collapseLongestZeroRun(longs);
        return formatIpv6(longs);
    }

    private static int packIpv4Word(byte a, byte b, byte c, byte d) {
        // The 0xff masks stop sign extension: byte 0x80 is -128 and would otherwise fill the upper
        // bits. a needs no mask because shifting by 24 keeps only its low 8 bits.
        return (a << 24 | (b & 0xff) << 16 | (c & 0xff) << 8 | d & 0xff);
    }


    /**
     * Returns the current connection as "ssid,bssid,rssi" followed by "|ssid,bssid,level" for each
     * scan result. It returns null if creating the manager throws and EMPTY for a null manager.
     * Any failure while reading keeps the text built so far.
     */
    public static String getWifiSnapshot(Context context, String source) {
        MtWifiManager wifiManager;
        try {
            wifiManager = Privacy.createWifiManager(context, source);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        String connectionString = EMPTY;
        if (wifiManager == null) {
            return EMPTY;
        }
        StringBuilder snapshot = new StringBuilder();
        WifiInfo connectionInfo;
        try {
            connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                // 去掉SSID两端的引号，并替换其中的分隔符
                connectionString = String.format(Locale.US, "%s,%s,%d", stripSsidQuotes(connectionInfo.getSSID()).replace("|", "-").replace(",", "_").replace("&", "-"), connectionInfo.getBSSID(), connectionInfo.getRssi());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With no current connection this appends nothing, so the result starts with '|' once a
        // scan entry follows.
        snapshot.append(connectionString);
        List<ScanResult> scanResultList;
        try {
            scanResultList = wifiManager.getScanResults();
            if (scanResultList != null) {
                for (ScanResult result : scanResultList) {
                    // Scan SSIDs are not quote-stripped. The skip compares the whole string,
                    // including the signal value, so "Home,b1,-50" as the connection does not hide
                    // a scan entry "Home,b1,-52".
                    String scanString = String.format(Locale.US, "%s,%s,%d", result.SSID.replace("|", "-").replace(",", "_").replace("&", "-"), result.BSSID, result.level);

                    if (scanString.equals(connectionString) || TextUtils.isEmpty(scanString)) {
                        continue;
                    }

                    snapshot.append("|");
                    snapshot.append(scanString);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return snapshot.toString();
    }

    /**
     * 将wifi连接状态信息和wifi扫描结果转换为json array格式。连接的wifi会存放在最前面的json中，并且会添加connected这个键值。
     */
    public static JSONArray getWifiInfoJson(Context context, String source) {
        JSONArray jsonArray = new JSONArray();
        MtWifiManager wifiManager;
        // A null manager makes both reads below throw, and both are caught, leaving the array
        // empty.
        try {
            wifiManager = Privacy.createWifiManager(context, source);
        } catch (Throwable e) {
            e.printStackTrace();
            return jsonArray;
        }
        // The connected entry comes first, and only when the active network is Wi-Fi and the BSSID
        // is not empty. Scan entries are appended without removing duplicates, so the connected
        // access point may appear again without the connected key.
        if (isWifiConnected(context)) {
            try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null) {
                    String bssid = wifiInfo.getBSSID();
                    if (!TextUtils.isEmpty(bssid)) {
                        JSONObject json = new JSONObject();
                        // The connected SSID is quote-stripped; scan SSIDs are stored as the scan
                        // reports them.
                        json.put("ssid", stripSsidQuotes(wifiInfo.getSSID()));
                        json.put("mac", bssid);
                        json.put("rssi", wifiInfo.getRssi());
                        json.put("connected", true);
                        jsonArray.put(json);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        List<ScanResult> scanResults = null;
        try {
            scanResults = wifiManager.getScanResults();
            if (scanResults != null && !scanResults.isEmpty()) {
                for (ScanResult result : scanResults) {
                    JSONObject json = new JSONObject();
                    json.put("ssid", result.SSID);
                    json.put("mac", result.BSSID);
                    json.put("rssi", result.level);
                    jsonArray.put(json);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Deprecated
    public static JSONArray getLegacyWifiJson(Context context) {
        return new JSONArray();
    }

    @Deprecated
    public static JSONArray getLegacyWifiJsonArray(Context context) {
        return new JSONArray();
    }

    public static String getMacAddress(Context context) {
        Log.debug("dputils", "dputils mac");
        return "fake";
    }

    @Deprecated
    public static com.meituan.android.common.locate.api.MtWifiManager getLegacyWifiManager(Context context) throws NullPointerException {
        return null;
    }

    @Deprecated
    public static boolean isLegacyNetworkAvailable(Context context) {
        return false;
    }

    @Deprecated
    public static String getLegacyMac(Context context) {
        return "";
    }

    @Deprecated
    public static boolean isLegacyWifiConnected(Context context) {
        return false;
    }

    @Deprecated
    public static String getLegacyName(Context context) {
        return null;
    }

    @Deprecated
    public static String getLegacyBssid(Context context) {
        return "";
    }

    @Deprecated
    public static int getLegacyNetworkCode(Context context) {
        return NetworkUtils.TYPE_UNKNOWN;
    }

}
