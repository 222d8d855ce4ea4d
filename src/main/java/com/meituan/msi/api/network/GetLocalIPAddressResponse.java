package com.meituan.msi.api.network;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The device's IPv4 address on Wi-Fi (wlan0) and its netmask; both unset when there is none.
 */
@MsiSupport
public class GetLocalIPAddressResponse {
    public String localip;
    public String netmask;
}
