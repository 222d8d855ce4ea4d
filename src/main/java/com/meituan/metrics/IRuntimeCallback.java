/*
 * Callback contract supplying the process name, channel, debuggable and foreground state, and
 * version to the runtime.
 */
package com.meituan.metrics;

public interface IRuntimeCallback {
    public void setProcessName(String processName);

    public String getChannel();

    public boolean isDebuggable();

    public boolean isForeground();

    public void setForeground(boolean isForeground);

    public String getVersion();
}
