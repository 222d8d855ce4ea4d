package com.meituan.android.common.holmes.bean;

/**
 * The trace switches of a remote config, read with Gson.
 */
public class TraceConfig {

    private boolean enabled;
    private boolean enableLog;
    private boolean enableDump;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isEnableDump() {
        return enableDump;
    }
}
