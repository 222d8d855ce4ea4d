package com.meituan.android.common.locate.wifi;

/**
 * One access point of a scan: its BSSID as a long and its signal level (dBm).
 */
public interface WifiSample {
    long getBssid();

    int getRssi();
}
