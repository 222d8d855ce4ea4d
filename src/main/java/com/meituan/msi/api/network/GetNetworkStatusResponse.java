package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The network's state: connected or not, its type and name, VPN, and the network monitor's
 * quality level and round-trip figures.
 */
@MsiSupport
public class GetNetworkStatusResponse {
    public boolean isConnected;
    public String networkType;
    public String networkName;
    public boolean isVPNConnected;
    public int networkQuality;
    public double tcpRTT;
    public double httpRTT;
    public double throughRTT;
}
