package com.meituan.crashreporter;

import java.util.Map;

/**
 * Adds fields of its own to every crash report.
 */
public interface CrashInfoProvider {

    /**
     * @param message the crash message
     * @param isCatch whether the exception was caught (reported by hand) rather than a crash
     */
    Map<String, Object> getCrashInfo(String message, boolean isCatch);
}
