/*
 * A process-wide holder: setConfig and clearConfig swap the volatile config, and getLaunchConfig
 * reads it with DEFAULT (mode 0, container -1, no watcher) as the fallback.
 */
package com.meituan.android.yoda.config.launch;

import androidx.annotation.Nullable;

/**
 * The launch config the business set (YodaLaunchConfig), or the default: the pages in their own
 * activity.
 */
public final class LaunchConfigEntrance {
    private static final LaunchConfigEntrance INSTANCE = new LaunchConfigEntrance();
    private static final ILaunchConfig DEFAULT = new ILaunchConfig.DefaultLaunchConfig();

    @Nullable
    private volatile ILaunchConfig config;

    public static LaunchConfigEntrance getInstance() {
        return INSTANCE;
    }

    public static void setConfig(@Nullable ILaunchConfig launchConfig) {
        INSTANCE.config = launchConfig;
    }

    public static void clearConfig() {
        INSTANCE.config = null;
    }

    public ILaunchConfig getLaunchConfig() {
        // Read once into a local so that a concurrent clearConfig cannot make the checked value
        // null before it is returned.
        ILaunchConfig c = config;
        return c != null ? c : DEFAULT;
    }
}
