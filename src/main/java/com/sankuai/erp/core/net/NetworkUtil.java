package com.sankuai.erp.core.net;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * This class is used to deal with network
 */

public final class NetworkUtil {
    private static final Logger logger = LoggerFactory.getLogger("NetworkUtils");
    /**
     * Null until setNetworkTool is called. Before that, getLocalMac throws NullPointerException,
     * while getMacByIp returns null because it catches the exception.
     */
    private static NetworkTool networkTool;

    private NetworkUtil() {
    }

    public interface NetworkTool {
        /**
         * 获取本地Mac
         * @return localMac
         */
        String getLocalMac();

        /**
         * ip获取Mac
         * @param ip ip
         * @return mac
         */
        String getMacByIp(String ip);
    }

    /**
     * 获取本机的mac地址
     * @return mac
     */
    public static String getLocalMac() {
        return networkTool.getLocalMac();
    }

    /**
     * ip 换mac
     * @param ip ip
     * @return mac
     */
    public static String getMacByIp(String ip) {
        // An empty or malformed ip returns null without calling the tool.
        if(!NetworkMonitorUtil.isValidIpv4(ip)) {
            return null;
        }
        try {
            return networkTool.getMacByIp(ip);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设置网络工具
     * @param aNetworkTool 网络工具
     */
    public static void setNetworkTool(NetworkTool aNetworkTool) {
        networkTool = aNetworkTool;
    }

    /**
     * int反为ip地址
     * @param address ip
     * @return ip地址
     */
    public static String intToIp(int address) {
        // The lowest byte becomes the first octet, for example 0x0100A8C0 gives 192.168.0.1.
        // Masking with 0xff keeps negative ints in range.
        return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 24) & 0xff);
    }
}
