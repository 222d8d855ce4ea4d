package com.sankuai.saas.framework.bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * @description
 *
 * 默认实现为{@link DefaultBundle}
 */
public interface IBundle {

    /**
     * Start this bundle.
     */
    @MainThread
    void start();

    /**
     * Stop the current bundle
     */
    @MainThread
    void stop();

    /**
     * Return the current bundle state
     *
     * @see com.sankuai.saas.framework.bundle.enumeration.BundleState
     */
    int getState();

    /**
     * Return the bundle name
     */
    @NonNull
    String name();

    /**
     * Return the bundle version
     */
    @NonNull
    String version();
}
