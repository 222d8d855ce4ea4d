// Stand-in for the remote config SDK's debug hook: optionally clears the cached configs and switches between the test and live environment.
package com.meituan.android.common.horn;

public final class HornHook {

    private static volatile boolean sTestEnvironment;

    private HornHook() {
    }

    /**
     * @param clearCache        drop the cached configs so the next register fetches afresh
     * @param switchEnvironment flip between the test and the live environment
     */
    public static void refresh(boolean clearCache, boolean switchEnvironment) {
        if (switchEnvironment) {
            sTestEnvironment = !sTestEnvironment;
        }
    }

    public static boolean isTestEnvironment() {
        return sTestEnvironment;
    }
}
