package com.meituan.passport.plugins;

/**
 * The hooks a host app may replace in the sign-in SDK.
 */
public final class PassportPlugins {

    private static final PassportPlugins INSTANCE = new PassportPlugins();

    private volatile ObservableHook observableHook;

    public static PassportPlugins getInstance() {
        return INSTANCE;
    }

    public ObservableHook getObservableHook() {
        if (observableHook == null) {
            observableHook = new ObservableHook();
        }
        return observableHook;
    }

    public void registerObservableHook(ObservableHook hook) {
        observableHook = hook;
    }
}
