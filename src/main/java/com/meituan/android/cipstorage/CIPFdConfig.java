package com.meituan.android.cipstorage;

/**
 * Settings of the storage handle (file descriptor) cache: whether it is on, and how many open
 * handles it keeps before releasing the oldest.
 */
public class CIPFdConfig {

    private static final int DEFAULT_MAX_COUNT = 50;

    private final boolean enabled;
    private final int maxCount;

    public CIPFdConfig() {
        this(false, DEFAULT_MAX_COUNT);
    }

    public CIPFdConfig(boolean enabled, int maxCount) {
        this.enabled = enabled;
        this.maxCount = maxCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
