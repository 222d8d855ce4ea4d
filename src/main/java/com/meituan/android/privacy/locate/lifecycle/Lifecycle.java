package com.meituan.android.privacy.locate.lifecycle;

/**
 * A page or application lifecycle that location loaders follow: listeners hear its start, stop
 * and destroy.
 */
public interface Lifecycle {

    void addListener(LifecycleListener listener);
}
