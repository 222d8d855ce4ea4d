/*
 * Collects Wi-Fi details from the platform managers and falls back to placeholder constants when
 * data is missing; WifiInfo reads go through MtWifiManagerAOP wrappers. isWifiConnected also
 * stores the Wi-Fi interface name in shared static state. getMacAddress uses that name when it
 * falls back from WifiInfo to the network interface and then to the ip command. Raw values are
 * normalized: SSID quotes are stripped, the BSSID is lowercased, IPs become dotted quads,
 * frequencies map to channels and MACs are colon-separated.
 */
package com.dianping.nvnetwork.shark.monitor.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.nvnetwork.shark.monitor.log.Logger;
import com.meituan.android.privacy.aop.MtWifiManagerAOP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;

public class WifiTools {

    /**
     * Placeholder for bssid and MAC when no value is available; getMacAddress treats it, like
     * ZERO_MAC, as a sign to try the next source.
     */
    public static final String NULL_MAC = "020000000000";
    public static final String ZERO_MAC = "000000000000";
    /**
     * Placeholders returned when WifiInfo is unavailable or when the frequency is not in the
     * channel table.
     */
    public static final int INVALID_RSSI = -127;
    public static final int INVALID_CHANNEL = 0;
    public static final String UNKNOWN_SSID = "<unknown ssid>";

    public static final String DEFAULT_IP_ADDRESS = intToIpAddress(0);
    /**
     * Shared mutable state: every isWifiConnected call overwrites it with the wifi.interface
     * property, defaulting to wlan0, and the MAC fallbacks read it.
     */
    private static String interfaceName = "wlan0";


    WifiTools() {
    }

    /**
     * Returns true only when all three arguments are non-null, Wi-Fi is enabled, and the active
     * network is connected and of Wi-Fi type; for example, Wi-Fi enabled while mobile data is the
     * active network gives false.
     */
    public static boolean isWifiConnected(Context context, WifiManager wifiManager, ConnectivityManager connManager) {
        if (context == null || wifiManager == null || connManager == null) {
            return false;
        }

        // Runs before the enabled check, so the interface name is refreshed even when the method
        // returns false.
        interfaceName = SystemPropertiesProxy.getSystemProperty(context, "wifi.interface", "wlan0");

        boolean enable = wifiManager.isWifiEnabled();
        if (!enable) {
            return false;
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the SSID from WifiInfo and strips surrounding quotes. If the result is empty or the
     * unknown marker, it tries the extra info of the Wi-Fi NetworkInfo with the same stripping.
     */
    public static String getSsid(WifiManager wifiManager, ConnectivityManager connectivityManager) {
        if (wifiManager == null || connectivityManager == null) {
            return UNKNOWN_SSID;
        }

        String result = UNKNOWN_SSID;
        WifiInfo info = MtWifiManagerAOP.getConnectionInfo2(wifiManager);
        if (info == null) {
            return UNKNOWN_SSID;
        }

        result = info.getSSID();

        // 处理双引号问题
        if (result.startsWith("\"")) {
            // Each end is checked separately, so "abc" with quotes becomes abc, and a lone leading
            // quote is removed too.
            result = result.substring(1);
        }
        if (result.endsWith("\"")) {
            result = result.substring(0, result.length() - 1);
        }

        // An SSID reported as the unknown marker lands here; if no extra info exists, UNKNOWN_SSID
        // is returned.
        if (TextUtils.isEmpty(result) || result.equals(UNKNOWN_SSID)) {

            // 从 WifiInfo 取不到 SSID 时，改用 Wifi 网络信息中的附加信息
            result = UNKNOWN_SSID;
            NetworkInfo nwi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (nwi != null && nwi.getExtraInfo() != null) {
                result = nwi.getExtraInfo();
                // 处理双引号问题
                if (result.startsWith("\"")) {
                    result = result.substring(1);
                }
                if (result.endsWith("\"")) {
                    result = result.substring(0, result.length() - 1);
                }
                Logger.log("WifiNetworkExtraInfo " + result);
            }
        }

        return result;
    }

    /**
     * Returns the BSSID lowercased, or NULL_MAC when WifiInfo or its BSSID is null.
     */
    public static String getBssid(WifiManager wifiManager) {
        if (wifiManager == null) return NULL_MAC;

        String result = NULL_MAC;
        WifiInfo info = MtWifiManagerAOP.getConnectionInfo2(wifiManager);
        if (info != null && info.getBSSID() != null) {
            result = info.getBSSID().toLowerCase();
        }
        return result;
    }

    /**
     * Returns the RSSI that WifiInfo reports, or INVALID_RSSI when no WifiInfo is available.
     */
    public static int getRssi(WifiManager wifiManager) {
        if (wifiManager == null) return INVALID_RSSI;

        int result = INVALID_RSSI;
        WifiInfo info = MtWifiManagerAOP.getConnectionInfo2(wifiManager);
        if (info != null) {
            result = info.getRssi();
        }
        return result;
    }

    public static int getChannel(WifiManager wifiManager) {
        if (wifiManager == null) return INVALID_CHANNEL;
        int result = INVALID_CHANNEL;
        WifiInfo info = MtWifiManagerAOP.getConnectionInfo2(wifiManager);
        // The frequency is read only on Lollipop and later; older releases get INVALID_CHANNEL.
        if (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int frequency = info.getFrequency();
            result = frequencyToChannel(frequency);
        }
        return result;

    }

    public static String getIpAddress(WifiManager wifiManager) {
        if (wifiManager == null) return DEFAULT_IP_ADDRESS;
        String result = DEFAULT_IP_ADDRESS;
        WifiInfo info = MtWifiManagerAOP.getConnectionInfo2(wifiManager);
        if (info != null) {
            int address = info.getIpAddress();
            result = intToIpAddress(address);
        }
        return result;
    }

    public static String intToIpAddress(int address) {
        return (address & 0xFF) + "." +
                ((address >> 8) & 0xFF) + "." +
                ((address >> 16) & 0xFF) + "." +
                (address >> 24 & 0xFF);
    }


    /**
     * Tries three sources in order: WifiInfo, the network interface named by interfaceName, then
     * the ip command. It moves on whenever the value is empty, ZERO_MAC or NULL_MAC, then formats
     * whatever it obtained.
     */
    public static String getMacAddress(WifiManager wifiManager) {
        String result = NULL_MAC;
        if (wifiManager != null) {
            WifiInfo info = MtWifiManagerAOP.getConnectionInfo2(wifiManager);
            if (info != null && MtWifiManagerAOP.getMacAddress2(info) != null) {
                // WifiInfo gives a colon-separated MAC, so the colons are stripped to match the
                // 12-character form the placeholder checks compare against.
                result = MtWifiManagerAOP.getMacAddress2(info).replaceAll(":", "");
            }
        }

        // 系统未授权访问 MAC，尝试 interface的 MAC 地址
        if (TextUtils.isEmpty(result) || result.equalsIgnoreCase(ZERO_MAC) || result.equalsIgnoreCase(NULL_MAC)) {
            // interfaceName holds whatever the last isWifiConnected call stored, or wlan0 if that
            // call never ran.
            result = getMacFromInterface(interfaceName);
        }

        if (TextUtils.isEmpty(result) || result.equalsIgnoreCase(ZERO_MAC) || result.equalsIgnoreCase(NULL_MAC)) {
            result = getMacFromProcess(interfaceName);
        }


        // 进行一次 MAC 格式化
        return formatMacAddress(result);
    }

    /**
     * Splits a 12-character value into six two-character groups joined by colons, e.g.
     * AABBCCDDEEFF becomes aa:bb:cc:dd:ee:ff. A value of any other length is only lowercased, and
     * an empty value is replaced by NULL_MAC and formatted the same way.
     */
    private static String formatMacAddress(String macAddress) {
        String result = macAddress;
        if (TextUtils.isEmpty(macAddress)) {
            result = NULL_MAC;
        }

        if (result.length() != NULL_MAC.length()) {
            return result.toLowerCase();
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < NULL_MAC.length() / 2; i++) {
            buffer.append(result.substring(i * 2, (i + 1) * 2)).append(":");
        }

        // Drops the trailing colon added after the sixth group.
        result = buffer.toString().substring(0, buffer.length() - 1);

        return result.toLowerCase();
    }

    /**
     * Reads the hardware address of the named interface and hex-encodes each byte as two uppercase
     * digits, so six bytes give 12 characters; a missing interface, an empty address or a
     * SocketException leaves NULL_MAC.
     */
    private static String getMacFromInterface(String interfaceName) {
        String result = NULL_MAC;

        try {
            NetworkInterface network = NetworkInterface.getByName(interfaceName);
            if (network != null) {
                byte[] macBytes = MtWifiManagerAOP.getHardwareAddress2(network);
                if (macBytes != null && macBytes.length > 0) {
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X", b));
                    }
                    result = res1.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        Logger.log("MacFromInterface " + result);
        result = result.replaceAll(":", "");
        return result;
    }

    /**
     * 通过 ip 命令读取网卡的 MAC 地址
     *
     * @param interfaceName
     * @return
     */
    private static String getMacFromProcess(String interfaceName) {
        // Runs ip address show for the interface and scans the output for the first link/ether
        // line whose next 17 characters form a valid colon-separated MAC. Without a match NULL_MAC
        // is returned, and colons are stripped before returning.
        String result = NULL_MAC;
        String cmd = "ip address show " + interfaceName;
        BufferedReader reader = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));

            String line = null;
            while ((line = reader.readLine()) != null) {
                // 去掉所有空白字符
                line = line.replaceAll("\\s*", "");
                if (line.contains("link/ether")) {
                    String macLinkTag = "link/ether";
                    int index = line.indexOf(macLinkTag) + macLinkTag.length();

                    // 判断是否大于长度
                    if (line.length() < index + 17) {
                        // A line too short to hold 17 characters after the tag is skipped before
                        // substring could throw.
                        continue;
                    }
                    String mac = line.substring(index, index + 17);
                    // A 17-character value that is not six hex pairs separated by colons is
                    // skipped, and scanning continues with the next line.
                    if (!mac.matches("^([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}$")) {
                        continue;
                    }
                    result = mac;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The reader and the process are released whether or not parsing succeeded; a failure
            // while closing is only printed.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (p != null) {
                p.destroy();
            }
        }

        Logger.log("MacFromProcess " + result);
        result = result.replaceAll(":", "");
        return result;
    }


    /**
     * 频率（MHz）转换为 Wifi 信道
     */
    private static int frequencyToChannel(int freq) {
        Logger.log("Frequency " + freq);
        // Maps the listed 2.4 GHz frequencies to channels 1 to 14 and the listed 5 GHz ones to 36
        // to 64 and 149 to 165, e.g. 2437 gives 6 and 5745 gives 149; any other value gives
        // INVALID_CHANNEL.
        switch (freq) {
            case 2412:
                return 1;
            case 2417:
                return 2;
            case 2422:
                return 3;
            case 2427:
                return 4;
            case 2432:
                return 5;
            case 2437:
                return 6;
            case 2442:
                return 7;
            case 2447:
                return 8;
            case 2452:
                return 9;
            case 2457:
                return 10;
            case 2462:
                return 11;
            case 2467:
                return 12;
            case 2472:
                return 13;
            case 2484:
                return 14;
            case 5180:
                return 36;
            case 5200:
                return 40;
            case 5220:
                return 44;
            case 5240:
                return 48;
            case 5260:
                return 52;
            case 5280:
                return 56;
            case 5300:
                return 60;
            case 5320:
                return 64;
            case 5745:
                return 149;
            case 5765:
                return 153;
            case 5785:
                return 157;
            case 5805:
                return 161;
            case 5825:
                return 165;
            default:
                return INVALID_CHANNEL;
        }
    }
}
