package com.meituan.android.yoda.callbacks;

import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;

/**
 * An activity that hands its lifecycle, results and back presses to the callbacks registered
 * with it (a page that opened a picker over itself).
 */
public interface IActivityLifecycleController {
    void register(IActivityLifecycleCallback callback);

    void unregister(IActivityLifecycleCallback callback);
}
