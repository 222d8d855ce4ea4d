/*
 * Holds one snapshot of Wi-Fi connection details as a mutable bean. Every field starts at a
 * WifiTools placeholder constant. WifiHelper.queryWifiStatus overwrites the fields only when Wi-Fi
 * is connected, so a not-connected result keeps all its placeholders.
 */
package com.dianping.nvnetwork.shark.monitor.wifi;

public class WifiConnectResult {

    /**
     * Creates a result in the not-connected state, with every field at its placeholder value.
     */
    public WifiConnectResult() {
    }

    /**
     * 是否连接
     */
    private boolean connected = false;

    /**
     * 无线网络名称
     */
    private String ssid = WifiTools.UNKNOWN_SSID;

    /**
     * 信号强度
     */
    private int rssi = WifiTools.INVALID_RSSI;

    /**
     * 无线网络频道
     */
    private int channel = WifiTools.INVALID_CHANNEL;

    /**
     * 无线网络路由器 MAC 地址
     */
    private String bssid = WifiTools.NULL_MAC;

    /**
     * 设备的 IP 地址
     */
    private String localIpAddress = WifiTools.DEFAULT_IP_ADDRESS;
    /**
     * 设备的 MAC 地址
     */
    private String macAddress = WifiTools.NULL_MAC;

    public boolean isConnected() {
        return connected;
    }

    /**
     * The setters do no validation; callers store whatever WifiTools returned, including its
     * fallback constants.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    public void setLocalIpAddress(String localIpAddress) {
        this.localIpAddress = localIpAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Produces the single-line form that WifiHelper writes to the log; the connected flag is
     * printed under the key isConnected.
     */
    @Override
    public String toString() {
        return "WifiConnectResult{" +
                "isConnected=" + connected +
                ", ssid=" + ssid +
                ", rssi=" + rssi +
                ", channel=" + channel +
                ", bssid=" + bssid +
                ", localIpAddress=" + localIpAddress +
                ", macAddress=" + macAddress +
                '}';
    }
}
