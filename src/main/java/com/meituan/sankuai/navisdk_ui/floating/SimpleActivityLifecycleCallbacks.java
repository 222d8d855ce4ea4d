/*
 * Gives every ActivityLifecycleCallbacks method an empty body, so a subclass overrides only the
 * events it needs and every other event is ignored.
 */
package com.meituan.sankuai.navisdk_ui.floating;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 空实现的 Activity 生命周期回调，子类只覆盖关心的方法。
 */
public class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * savedInstanceState is null on a first creation and is not read here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
