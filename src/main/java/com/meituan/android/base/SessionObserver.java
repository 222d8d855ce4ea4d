package com.meituan.android.base;

/**
 * Told when the analytics session changes (MeituanAnalyzerFactory.LaunchInterceptor).
 */
public interface SessionObserver {

    void onSessionChanged();
}
