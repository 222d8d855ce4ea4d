package com.meituan.metrics.util;

/**
 * Traffic totals in bytes: received, sent and their sum, split by network (Wi-Fi or mobile) and
 * by app state (foreground or background).
 */
public class BasicTrafficUnit {
    public long rxBytes;
    public long txBytes;
    public long total;
    public long wifiBytes;
    public long mobileBytes;
    public long foregroundBytes;
    public long backgroundBytes;
    /** The app's mobile bytes while in the background, in all and each way (system counters). */
    public long backgroundMobileBytes;
    public long txBgMobileBytes;
    public long rxBgMobileBytes;
}
