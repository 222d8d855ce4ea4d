/*
 * Extends the worker lifecycle with Activity lifecycle events from the Application. On onCreate it
 * registers a callbacks object only when shouldRegisterCallbacks returns true and getApplication
 * returns an Application. By default neither holds, so a subclass must override both. The
 * callbacks forward each event to an overridable hook ending in "2", and an Activity start updates
 * the weakly held current Activity. onDestroy unregisters from the same Application it registered
 * with.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public abstract class BaseActivityLifecycleWorker extends BaseWorker {

    private ActivityLifecycleCallbacks lifecycleCallbacks;

    private Application registeredApplication;

    /**
     * Held weakly so the worker does not keep a finished Activity in memory; getActivity returns
     * null once it has been collected.
     */
    private WeakReference<Activity> activityRef;

    protected Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Same effect as updateActivity: the previous reference is replaced, not kept alongside.
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    protected void updateActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * No-op hooks that subclasses override to react to the matching lifecycle event.
     */
    protected void onActivityCreated2(Activity activity, Bundle savedInstanceState) {
    }

    protected void onActivitySaveInstanceState2(Activity activity, Bundle outState) {
    }

    protected void onActivityPaused2(Activity activity) {
    }

    protected void onActivityResumed2(Activity activity) {
    }

    protected void onActivityStopped2(Activity activity) {
    }

    protected void onActivityDestroyed2(Activity activity) {
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Registration happens at most once per onCreate. When there is no Application, no
        // callbacks are registered and onRegistered is not called.
        if (this.shouldRegisterCallbacks()) {
            Application application = getApplication();
            if (application != null) {
                this.lifecycleCallbacks = new ActivityLifecycleCallbacks(this);
                application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
                this.registeredApplication = application;
                this.onRegistered();
            }
        }
    }

    protected void onRegistered() {
    }

    protected boolean shouldRegisterCallbacks() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the stored Application rather than calling getApplication again, so the same
        // instance is unregistered even if the context is gone by now.
        Application application = this.registeredApplication;
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
            this.registeredApplication = null;
        }
    }

    protected Application getApplication() {
        return null;
    }

    /**
     * Static nested class holding the worker through a field, so it forwards every event except
     * start to the worker hooks. onActivityStarted instead records the Activity as current.
     */
    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private BaseActivityLifecycleWorker worker;

        ActivityLifecycleCallbacks(BaseActivityLifecycleWorker worker) {
            this.worker = worker;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (this.worker != null) this.worker.onActivityCreated2(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (this.worker != null) this.worker.updateActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (this.worker != null) this.worker.onActivityResumed2(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (this.worker != null) this.worker.onActivityPaused2(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (this.worker != null) this.worker.onActivityStopped2(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (this.worker != null) this.worker.onActivitySaveInstanceState2(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (this.worker != null) this.worker.onActivityDestroyed2(activity);
        }
    }
}
