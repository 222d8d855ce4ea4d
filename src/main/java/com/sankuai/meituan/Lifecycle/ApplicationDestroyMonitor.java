package com.sankuai.meituan.Lifecycle;

/**
 * Invoked when an activity is destroyed while no activity remains started.
 */
public interface ApplicationDestroyMonitor {
    public void onApplicationDestroyed();
}
