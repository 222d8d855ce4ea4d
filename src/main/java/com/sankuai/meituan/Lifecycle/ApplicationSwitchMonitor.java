package com.sankuai.meituan.Lifecycle;

/**
 * Notified when the app as a whole changes between foreground and background.
 */
public interface ApplicationSwitchMonitor {
    void onEnterBackground();

    void onEnterForeground();
}
