/*
 * Checks that the singleton MetricsActivityLifecycleManager passes an activity's start on to a
 * callback registered with addActivityLifecycleCallback. The test calls the manager's lifecycle
 * methods itself, on an activity that has not been driven through any lifecycle step. The callback
 * is removed again before the assertions.
 */
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The lifecycle manager forwards an activity's start to the callbacks registered with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsActivityLifecycleManagerTest {

    @Test
    public void aStartingActivityReachesTheRegisteredCallbacks() {
        final List<Activity> started = new ArrayList<>();
        // Only the start hook records anything, so the list shows exactly the starts that were
        // forwarded.
        MetricsActivityLifecycleCallback callback = new MetricsActivityLifecycleCallback() {
            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        };
        MetricsActivityLifecycleManager manager = MetricsActivityLifecycleManager.getInstance();
        manager.addActivityLifecycleCallback(callback);
        // get() without setup() runs no lifecycle step, so only the calls below reach the manager.
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // The create comes first, in the order the framework itself would use, before the start.
        manager.onActivityCreated(activity, null);
        manager.onActivityStarted(activity);
        // Removed at once, because the manager is a singleton and would otherwise keep the
        // callback for later tests in the same JVM.
        manager.removeActivityLifecycleCallback(callback);

        assertEquals(1, started.size());
        assertEquals(activity, started.get(0));
    }
}
