/*
 * Keeps process-wide static state for behaviour collection. installHook remembers the Application,
 * tracks the given activity weakly and starts an accelerometer listener for it through
 * SensorHookTool. It also registers one lifecycle callback that updates the tracked activity on
 * each resume. stopHook only unregisters the sensor listener, while release removes the sensor
 * hook and lifecycle callback and drops the stored Application.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

public class ActivityLifecycleHookTool {

    /**
     * Non-null while registered; registerLifecycleCallbacks checks it so the callback is added
     * only once.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private static SensorHookTool sensorHook;

    private static Application application;

    /**
     * Weak, so remembering the last resumed activity does not keep it alive, and
     * getResumedActivity can therefore return null.
     */
    private static WeakReference<Activity> resumedActivity;

    private static void trackActivity(Activity activity) {
        // Tracking the same activity again does nothing; otherwise the old reference is cleared
        // and replaced.
        if (resumedActivity != null) {
            if (activity == resumedActivity.get()) return;
            resumedActivity.clear();
        }
        resumedActivity = new WeakReference<>(activity);
    }

    /**
     * Once both statics are null, a later installHook starts over: it reads the Application again
     * and registers a new callback.
     */
    public static void release() {
        if (sensorHook != null) {
            sensorHook.unregister();
            sensorHook = null;
        }
        if (lifecycleCallbacks != null) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lifecycleCallbacks = null;
        }
        if (resumedActivity != null) {
            if (resumedActivity.get() != null) {
                resumedActivity.clear();
                resumedActivity = null;
            }
        }
        application = null;
    }

    public static void installHook(Activity activity) {
        // Activities that ViewUtil reports as unavailable are ignored entirely.
        if (ViewUtil.isActivityUnavailable(activity)) return;
        // Only the first activity's Application is kept until release clears it.
        if (application == null) {
            application = activity.getApplication();
        }
        trackActivity(activity);
        if (sensorHook != null) {
            // When the class name matches sensorHook.activityName, ignoring case, the existing
            // listener stays and the method returns before registering callbacks.
            if (activity.getClass().getName().equalsIgnoreCase(sensorHook.activityName)) return;
            // The old listener is removed first, so this class keeps at most one accelerometer
            // listener registered.
            sensorHook.unregister();
        }
        sensorHook = new SensorHookTool();
        sensorHook.register(activity);
        registerLifecycleCallbacks(application);
    }

    private static void registerLifecycleCallbacks(Application application) {
        if (lifecycleCallbacks != null) return;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Keeps the tracked activity current on every resume; the other callbacks do
                // nothing.
                trackActivity(activity);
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
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static void stopHook(Activity activity) {
        if (ViewUtil.isActivityUnavailable(activity)) return;
        // The sensorHook object stays set, so a later installHook may call unregister on it again;
        // that call is harmless because unregister nulls its manager.
        if (sensorHook != null) sensorHook.unregister();
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getResumedActivity() {
        return resumedActivity != null ? resumedActivity.get() : null;
    }
}
