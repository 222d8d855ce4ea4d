/*
 * Keeps a weak reference to the activity most recently created or resumed, updated by lifecycle
 * callbacks registered once on the Application. NaviInit.init triggers the registration. Only
 * creation, resume and destruction change the reference, and the other callbacks do nothing. The
 * weak reference does not keep a finished activity alive.
 */
package com.meituan.sankuai.navisdk.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front, for toasts and dialogs shown from code that has no activity of
 * its own. It starts tracking when the SDK is initialised.
 */
public class ActivityManager {

    /**
     * The field is volatile so that readers on any thread see the latest reference. It starts
     * empty, so getTopActivity returns null until the first callback.
     */
    private static volatile WeakReference<Activity> sTopActivity = new WeakReference<>(null);
    /**
     * This flag is read and written only inside the synchronized register.
     */
    private static boolean sRegistered = false;

    private ActivityManager() {
    }

    static synchronized void register(Context context) {
        // A non-Application context returns without setting the flag, so a later call with an
        // Application can still register.
        if (sRegistered || !(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = new WeakReference<>(activity);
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
                // The reference is cleared only when the destroyed activity is the one held. For
                // example, if A and then B are resumed, destroying A leaves B in place.
                if (sTopActivity.get() == activity) {
                    sTopActivity = new WeakReference<>(null);
                }
            }
        });
        // Once the flag is set, later calls return early, so the callbacks are never registered
        // twice.
        sRegistered = true;
    }

    /**
     * The activity last resumed, or null when none is alive.
     */
    public static Activity getTopActivity() {
        return sTopActivity.get();
    }
}
