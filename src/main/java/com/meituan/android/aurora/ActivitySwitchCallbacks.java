package com.meituan.android.aurora;

/**
 * Callbacks for the app's switches between foreground and background; register them with
 * {@link android.app.Application#registerActivityLifecycleCallbacks}.
 */
public abstract class ActivitySwitchCallbacks extends ActivitySwitchMonitor {

    @Override
    public abstract void onForeground();

    @Override
    public abstract void onBackground();
}
