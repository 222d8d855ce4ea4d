package com.meituan.sankuai.navisdk.infrastructure.log.netLog;

import okhttp3.internal.platform.Platform;

/**
 * A logging interface. This interface is intended to be usable as a lambda with the method
 * {@link #log2(int, String, String)}
 */
public interface Logger {
    /**
     * Fallback that forwards to OkHttp's platform logger. The TAG argument is ignored.
     */
    Logger DEFAULT = new Logger() {
        @Override
        public void log2(int level, String TAG, String msg) {
            Platform.get().log(level, msg, null);
        }
    };

    void log2(int level, String TAG, String msg);
}
