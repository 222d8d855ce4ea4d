package com.meituan.android.mrn.monitor;

/**
 * How often and when a main bundle was last used.
 */
public class BundleUsageInfo {
    private int usedCount;
    private long lastUsedTime;

    public int getUsedCount() {
        return usedCount;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }
}
