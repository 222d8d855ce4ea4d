package com.meituan.sankuai.navisdk.init;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Service registered in the navigator's call manager under its own class, so that the navigator
 * can hand it out through getContextManager(). It keeps the activity that hosts the navigation
 * page (set as the page attaches), for what opens from the page later, such as the summary page.
 */
public class ContextManager {

    private volatile WeakReference<Activity> activity = new WeakReference<>(null);

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * The page's activity, or null when none was set, it has been released or is gone.
     */
    public Activity getActivity() {
        return activity.get();
    }
}
