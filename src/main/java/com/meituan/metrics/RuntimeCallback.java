/*
 * Base IRuntimeCallback that reads the version name from MetricsRuntime's application and stores
 * the foreground flag in the field name. It also records the process name in ioInfo, returns a
 * fixed channel string and reports that the app is not debuggable.
 */
package com.meituan.metrics;

import com.meituan.android.common.metricx.utils.ApkUtil;

/**
* IRuntimeCallback 的默认实现
*/
public abstract class RuntimeCallback implements IRuntimeCallback {

    private String ioInfo;
    private boolean name;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVersion() {
        return ApkUtil.getVersionName(MetricsRuntime.getInstance().getApplication());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getChannel() {
        return "Default IO Info";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setForeground(boolean foreground) {
        this.name = foreground;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isForeground() {
        return name;
    }

    @Override
    public void setProcessName(String process) {
        ioInfo = process;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }
}
