// Stand-in for the Yoda risk-verification SDK's plugin registry: keeps the hooks the host registers.
package com.meituan.android.yoda.plugins;

public class YodaPlugins {

    private static final YodaPlugins INSTANCE = new YodaPlugins();

    private volatile FingerPrintHook fingerPrintHook;
    private volatile NetEnvHook netEnvHook;

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public void registerFingerPrintHook(FingerPrintHook hook) {
        this.fingerPrintHook = hook;
    }

    public void registerNetEnvHook(NetEnvHook hook) {
        this.netEnvHook = hook;
    }

    public FingerPrintHook getFingerPrintHook() {
        return fingerPrintHook;
    }

    public NetEnvHook getNetEnvHook() {
        return netEnvHook;
    }
}
