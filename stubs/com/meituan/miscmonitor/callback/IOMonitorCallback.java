// Stand-in for the misc monitor's IO hook callback (the native hook SDK's config for the file-IO monitor);
// its two implementers in the app (metrics' deprecated MetricsIOMonitorCallback and metrics/callback's) each
// override a different set, so the rest have defaults here.
package com.meituan.miscmonitor.callback;

public interface IOMonitorCallback {

    boolean enable();

    default boolean load(String soName) {
        try {
            System.loadLibrary(soName);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    default boolean debug() {
        return false;
    }

    default String[] getIgnorePaths() {
        return new String[0];
    }

    default int getNativeTraceSample() {
        return 0;
    }

    default int getJavaTraceSample() {
        return 0;
    }

    default boolean isMainProcessOnly() {
        return true;
    }

    default int getReportNum() {
        return 0;
    }

    default boolean isNeedReportTrace() {
        return false;
    }

    default int getThreshold() {
        return 0;
    }

    default boolean isReportEnabled() {
        return false;
    }

    default int getSampleRate() {
        return 0;
    }

    default int getMaxCount() {
        return 0;
    }

    default String[] getWhiteList() {
        return null;
    }

    default boolean isHookEnabled() {
        return false;
    }

    default int getTopCount() {
        return getReportNum();
    }

    default int getOpenDurationThreshold() {
        return getThreshold();
    }

    default int getOpenTimesThreshold() {
        return 0;
    }

    default int getMaxRecordCount() {
        return getMaxCount();
    }
}
