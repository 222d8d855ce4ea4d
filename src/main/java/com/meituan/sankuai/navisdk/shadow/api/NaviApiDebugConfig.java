package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

/**
 * Debug switches kept as bits of one flag word; the debug panel turns them on and off.
 */
@Keep
public class NaviApiDebugConfig {

    private static volatile long flags = 0L;

    private NaviApiDebugConfig() {
    }

    /**
     * True when every bit of flag is on.
     */
    public static boolean isFlagAccess(long flag) {
        return (flags & flag) == flag;
    }

    public static synchronized void addFlag(long flag) {
        flags |= flag;
    }

    public static synchronized void deleteFlag(long flag) {
        flags &= ~flag;
    }
}
