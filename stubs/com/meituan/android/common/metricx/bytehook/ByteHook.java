// Stand-in for the native PLT hook engine (bytehook): no native library here, so it only takes its config and hooks nothing.
package com.meituan.android.common.metricx.bytehook;

public class ByteHook {

    private volatile ByteHookConfig config;

    public void init(ByteHookConfig config) {
        this.config = config;
    }
}
