package com.meituan.android.privacy.locate.lifecycle;

/**
 * A lifecycle that location loaders can follow.
 */
public interface Lifecycle {
    void addListener(LifecycleListener listener);
}
