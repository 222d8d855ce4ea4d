/*
 * Reads network facts on Android: the DHCP gateway address from WifiManager, and a hardware
 * address looked up in the kernel ARP table. Both methods log and swallow exceptions; the first
 * then returns an empty string and the second returns null.
 */
package com.sankuai.erp.print.v2;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Android 网络工具
 */
public class AndroidNetworkTool implements NetworkUtil.NetworkTool {

    private static final Logger networkLogger = LoggerFactory.getLogger(AndroidNetworkTool.class.getSimpleName());

    static final AndroidNetworkTool defaultInstance = new AndroidNetworkTool();

    private AndroidNetworkTool() {
    }

    @Override
    public String getLocalMac() {
        try {
            // Returns the DHCP gateway converted by NetworkUtil.intToIp, not this device's own
            // address; it returns "" when no WifiManager is available or a call throws.
            WifiManager manager = (WifiManager) AndroidEnvironment.getContext().getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                String gateWay = NetworkUtil.intToIp(manager.getDhcpInfo().gateway);
                return gateWay;
            }
        } catch (Exception e) {
            networkLogger.error("getGateWay() -> {}", e);
        }
        return "";
    }

    @Override
    public String getMacByIp(String ip) {
        Map<String, String> arpMaps = new HashMap<>();
        Process process = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // Each call rereads the whole table; the string form of exec splits the command on
            // spaces and runs cat without a shell.
            process = Runtime.getRuntime().exec("cat proc/net/arp");
            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String info = null;
            while ((info = reader.readLine()) != null) {
                // Skips the header line, which contains "IP", and lines holding 00:00:00:00:00:00;
                // the rest split on whitespace into the IP at column 0 and the hardware address at
                // column 3, and when an IP appears twice the later line wins.
                if (!info.contains("00:00:00:00:00:00") && !info.contains("IP")) {
                    String[] values = info.split("\\s+");
                    arpMaps.put(values[0], values[3]);
                }
            }
        } catch (Exception ex) {
            networkLogger.error("catArp() -> ", ex);
        } finally {
            CloseableUtil.closeQuietly(reader);
            CloseableUtil.closeQuietly(inputStream);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                }
            }
        }

        // Null when the ip is not in the table or reading failed.
        return arpMaps.get(ip);
    }
}
