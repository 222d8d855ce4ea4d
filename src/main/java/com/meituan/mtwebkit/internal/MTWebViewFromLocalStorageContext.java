package com.meituan.mtwebkit.internal;

/**
 * Whether the engine can start from the package kept on the device (its local storage).
 */
public final class MTWebViewFromLocalStorageContext {
    public static final int STATE_ABSENT = 0;
    public static final int STATE_AVAILABLE = 1;

    private MTWebViewFromLocalStorageContext() {
    }

    /**
     * {@link #STATE_AVAILABLE} when a downloaded engine package is on the device and ready to
     * load, else {@link #STATE_ABSENT}.
     */
    public static int getLocalStorageState() {
        return MTWebViewManager.isLocalPackageAvailable() ? STATE_AVAILABLE : STATE_ABSENT;
    }
}
