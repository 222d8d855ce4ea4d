// Stand-in for the locating SDK's base strategy: holds the LoadConfig and reads its timeout.
package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LoadConfig;

public class BaseLocationStrategy implements LocationStrategy {
    private static final long DEFAULT_TIMEOUT = 15000L;
    private volatile LoadConfig config;

    @Override
    public void setConfig(LoadConfig config) {
        this.config = config;
    }

    @Override
    public LoadConfig getConfig() {
        return config;
    }

    @Override
    public long getTimeout() {
        LoadConfig current = config;
        String value = current == null ? null : current.get("locationTimeout");
        if (value == null) {
            return DEFAULT_TIMEOUT;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_TIMEOUT;
        }
    }
}
