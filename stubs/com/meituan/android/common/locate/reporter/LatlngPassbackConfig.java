// Stand-in for the locating SDK's coordinate pass-back config (its remote switches are not reachable here): off unless set.
package com.meituan.android.common.locate.reporter;

public final class LatlngPassbackConfig {

    private static final LatlngPassbackConfig INSTANCE = new LatlngPassbackConfig();

    /** Whether coordinates are filtered out of the SDK's reports. */
    public volatile boolean babelFilter;

    private LatlngPassbackConfig() {
    }

    public static LatlngPassbackConfig getInstance() {
        return INSTANCE;
    }
}
