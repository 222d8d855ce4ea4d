/*
 * Deprecated IOMonitorCallback that reports everything as off. Each count, threshold and sample
 * rate is 0, and each flag is false. The whitelist is null, and load rejects any input. A monitor
 * that consults it therefore runs with reporting, hooking and debug all disabled.
 */
package com.meituan.metrics;

import com.meituan.miscmonitor.callback.IOMonitorCallback;

@Deprecated
public class MetricsIOMonitorCallback implements IOMonitorCallback {

    @Deprecated
    public MetricsIOMonitorCallback() {
    }

    @Override
    @Deprecated
    public int getThreshold() {
        return 0;
    }

    @Override
    @Deprecated
    public boolean isReportEnabled() {
        return false;
    }

    @Override
    @Deprecated
    public int getSampleRate() {
        return 0;
    }

    @Override
    @Deprecated
    public int getMaxCount() {
        return 0;
    }

    @Override
    @Deprecated
    public boolean debug() {
        return false;
    }

    @Override
    @Deprecated
    public String[] getWhiteList() {
        // Returns null rather than an empty array, so callers must handle null.
        return null;
    }

    @Override
    @Deprecated
    public boolean enable() {
        return false;
    }

    @Override
    @Deprecated
    public boolean isHookEnabled() {
        return false;
    }

    @Deprecated
    public void doNothing() {
    }

    @Override
    @Deprecated
    public boolean load(String str) {
        // The argument is ignored; loading always reports failure.
        return false;
    }
}
