package com.meituan.metrics.lifecycle;

import android.app.Activity;

/**
 * Activity生命周期回调接口，只有Activity的四个回调方法，使用方便
 */
public interface MetricsActivityLifecycleCallback {

    /**
     * Called when the Activity calls {@link android.app.Activity#onResume super.onResume()}.
     */
    void onActivityResumed(Activity activity);

    /**
     * Called when the Activity calls {@link android.app.Activity#onPause super.onPause()}.
     */
    void onActivityPaused(Activity activity);

    /**
     * Called when the Activity calls {@link android.app.Activity#onStart super.onStart()}.
     */
    void onActivityStarted(Activity activity);

    /**
     * Called when the Activity calls {@link android.app.Activity#onStop super.onStop()}.
     */
    void onActivityStopped(Activity activity);
}
