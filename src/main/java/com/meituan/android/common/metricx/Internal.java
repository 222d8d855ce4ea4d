package com.meituan.android.common.metricx;

import com.meituan.crashreporter.CrashReporterConfig;

/**
 * State shared inside the metrics libraries: the crash reporter's config once it is initialised.
 */
public final class Internal {

    public static volatile CrashReporterConfig crashReporterConfig;

    private Internal() {
    }
}
