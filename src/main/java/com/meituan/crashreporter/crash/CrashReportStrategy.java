package com.meituan.crashreporter.crash;

/**
 * Decides whether a crash is reported.
 */
public interface CrashReportStrategy {

    /**
     * @param crashId what identifies the crash
     * @param isCatch true for a Java crash, false for a native one
     */
    boolean needReport(String crashId, boolean isCatch);
}
