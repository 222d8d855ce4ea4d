package com.meituan.android.common.horn.extra.lifecycle;

/**
 * What {@link ILifecycleService#register} attaches to an application's lifecycle: told when the
 * app's first page starts and when its last one stops.
 */
public interface ILifecycleListener {

    void onForeground();

    void onBackground();
}
