package com.meituan.metrics.fsp;

import android.view.View;

import java.util.List;

/**
 * Default configuration whose methods return fixed values: the feature is disabled, there is no
 * lifecycle service, there are no ignored classes, and the page tag is empty. Subclasses can
 * override any of them.
 */
public class MetricsFspConfig {
    public boolean isFspEnabled() {
        return false;
    }

    public ILifecycleService getLifecycleService() {
        return null;
    }

    public List<Class<? extends View>> getIgnoredViewClasses() {
        return null;
    }

    public String getPageTag() {
        return "";
    }
}
