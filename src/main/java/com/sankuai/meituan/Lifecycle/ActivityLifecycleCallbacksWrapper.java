/*
 * Tracks started activities to detect when the whole app moves between foreground and background,
 * and notifies registered switch monitors on each transition. Destroy monitors are told when an
 * activity is destroyed while no activity counts as started. Monitor lists are synchronized and
 * copied before each notification. The class name of the last resumed activity is kept in a static
 * field.
 */
package com.sankuai.meituan.Lifecycle;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityLifecycleCallbacksWrapper extends ActivityLifecycleCallbacksAdapter {
    /**
     * Static, so it is shared by every wrapper instance; it stays null until the first resume with
     * a non-null activity.
     */
    public static String resumedActivityName;
    private List<ApplicationSwitchMonitor> switchMonitors = Collections.synchronizedList(new ArrayList<ApplicationSwitchMonitor>());
    private List<ApplicationDestroyMonitor> destroyMonitors = Collections.synchronizedList(new ArrayList<ApplicationDestroyMonitor>());
    /**
     * Weak keys mean a garbage-collected activity stops counting as started even if it never
     * reached onActivityStopped.
     */
    private Set<Object> startedActivities = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Fires only when no activity is started, for example after the last one stopped;
        // destroying an activity while another is still started notifies nobody.
        if (startedActivities.isEmpty()) {
            // A copy lets monitors register or unregister during the callback without breaking
            // iteration.
            List<ApplicationDestroyMonitor> temp = new ArrayList<>(destroyMonitors);
            for (ApplicationDestroyMonitor monitor : temp) {
                monitor.onApplicationDestroyed();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // An empty set before the add means this is the first started activity, so monitors hear
        // about the foreground before the activity is recorded.
        if (startedActivities.isEmpty()) {
            List<ApplicationSwitchMonitor> temp = new ArrayList<>(switchMonitors);
            for (ApplicationSwitchMonitor monitor : temp) {
                if (monitor != null) {
                    monitor.onEnterForeground();
                }
            }
        }
        startedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!startedActivities.isEmpty()) {
            // Notifies only when this activity was actually in the set and was the last one, so a
            // stop for an untracked activity causes no background event.
            if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
                List<ApplicationSwitchMonitor> temp = new ArrayList<>(switchMonitors);
                for (ApplicationSwitchMonitor monitor: temp) {
                    if (monitor != null) {
                        monitor.onEnterBackground();
                    }
                }
            }
        }
    }

    public void registerDestroyMonitor(ApplicationDestroyMonitor switchMonitor) {
        if (switchMonitor == null) {
            return;
        }
        destroyMonitors.add(switchMonitor);
    }

    public void registerSwitchMonitor(ApplicationSwitchMonitor switchMonitor) {
        if (switchMonitor == null) {
            return;
        }
        switchMonitors.add(switchMonitor);
    }
    public void unregisterDestroyMonitor(ApplicationDestroyMonitor switchMonitor) {
        if (switchMonitor == null) {
            return;
        }
        destroyMonitors.remove(switchMonitor);
    }

    public void unregisterSwitchMonitor(ApplicationSwitchMonitor switchMonitor) {
        if (switchMonitor == null) {
            return;
        }
        switchMonitors.remove(switchMonitor);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            resumedActivityName = activity.getClass().getName();
        }
    }
}
