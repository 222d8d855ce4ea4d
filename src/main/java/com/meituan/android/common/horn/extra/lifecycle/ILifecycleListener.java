package com.meituan.android.common.horn.extra.lifecycle;

/**
 * What {@link ILifecycleService#register} attaches to an application's lifecycle.
 */
public interface ILifecycleListener {
}
