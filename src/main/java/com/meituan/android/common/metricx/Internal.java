package com.meituan.android.common.metricx;

import com.meituan.crashreporter.CrashReporterConfig;

/**
 * State shared inside the metrics libraries: the crash reporter's config once it is initialised.
 */
public final class Internal {

    public static volatile CrashReporterConfig crashReporterConfig;

    private static final CrashReporterConfig DEFAULT_CONFIG = new CrashReporterConfig() {
    };

    private Internal() {
    }

    /**
     * The app's values (version, uuid, city) as the crash reporter's config gives them; its
     * defaults until that config is set.
     */
    public static CrashReporterConfig getInstance() {
        CrashReporterConfig config = crashReporterConfig;
        return config != null ? config : DEFAULT_CONFIG;
    }

    /**
     * The app's values, as {@link #getInstance()} gives them.
     */
    public static CrashReporterConfig getAppEnvironment() {
        return getInstance();
    }
}
