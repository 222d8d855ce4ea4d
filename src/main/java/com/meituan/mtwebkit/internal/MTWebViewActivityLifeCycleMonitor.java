/*
 * Keeps one process-wide record of the latest activity lifecycle callback that any of the
 * application's activities received. getInstance creates the single monitor under a class lock and
 * registers it with the application from AndroidReflectHelper before publishing it. Each callback
 * then overwrites one shared field, so the state tracks no single activity. If there is no
 * application at the first call, the monitor is still published unregistered, nothing here
 * registers it later, and its state stays STATE_NONE.
 */
package com.meituan.mtwebkit.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities: the last lifecycle event any of them went through, which the
 * engine's start-up report carries.
 */
public final class MTWebViewActivityLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    public static final int STATE_NONE = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_DESTROYED = 6;

    /**
     * Volatile so that a thread that skips the lock on seeing a non-null value gets a fully built
     * monitor.
     */
    private static volatile MTWebViewActivityLifeCycleMonitor instance;

    /**
     * Written by callbacks and read by any thread; volatile makes the latest write visible.
     */
    private volatile int lifecycleState = STATE_NONE;

    private MTWebViewActivityLifeCycleMonitor() {
    }

    /**
     * The monitor, following the application's activities from the first call on.
     */
    public static MTWebViewActivityLifeCycleMonitor getInstance() {
        if (instance == null) {
            synchronized (MTWebViewActivityLifeCycleMonitor.class) {
                if (instance == null) {
                    MTWebViewActivityLifeCycleMonitor monitor = new MTWebViewActivityLifeCycleMonitor();
                    Application application = AndroidReflectHelper.getCurrentApplication();
                    if (application != null) {
                        application.registerActivityLifecycleCallbacks(monitor);
                    }
                    // Assigned only after registration, so no caller gets the monitor before its
                    // registration attempt.
                    instance = monitor;
                }
            }
        }
        return instance;
    }

    /**
     * One of the STATE_ values: the last event, STATE_NONE before any.
     */
    public int getLifecycleState() {
        return lifecycleState;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lifecycleState = STATE_CREATED;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycleState = STATE_STARTED;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifecycleState = STATE_RESUMED;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleState = STATE_PAUSED;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // With a shared field, moving from activity A to B usually ends here: A pauses (4), B
        // creates, starts and resumes (1, 2, 3), then A stops (5).
        lifecycleState = STATE_STOPPED;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        lifecycleState = STATE_DESTROYED;
    }
}
