package com.meituan.android.mrn.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's activity stack, oldest first: each activity is added when it is created and removed
 * when it is destroyed. The launcher starts it with the application.
 */
public final class MRNActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final MRNActivityLifecycleManager INSTANCE = new MRNActivityLifecycleManager();

    private final ArrayList<WeakReference<Activity>> activityStack = new ArrayList<>();
    private Application application;

    public static MRNActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /** Starts following the application's activities; later calls do nothing. */
    public synchronized void init(Application app) {
        if (application == null && app != null) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The live stack itself, oldest activity first; the current one is last. */
    public List<WeakReference<Activity>> getActivityStack() {
        return activityStack;
    }

    /** A copy of the stack, oldest activity first. */
    public synchronized List<WeakReference<Activity>> getActivityReferences() {
        return new ArrayList<>(activityStack);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activityStack.iterator(); it.hasNext(); ) {
            Activity item = it.next().get();
            if (item == null || item == activity) {
                it.remove();
            }
        }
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
}
