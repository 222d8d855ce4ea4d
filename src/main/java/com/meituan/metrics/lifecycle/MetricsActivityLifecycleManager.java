/*
 * Keeps a single process-wide record of the most recently started Activity, the current fragment,
 * a session id and a page counter. It gets the Activity lifecycle and the foreground and
 * background signals from AppBus once register() has been called. Start, resume, pause and stop
 * are passed on to the registered MetricsActivityLifecycleCallback list, and foreground and
 * background are passed on to the MetricsAppMonitorCallback list. onForeground starts a new
 * session when the app has been in the background for more than 30 seconds.
 */
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.metrics.sys.SysStatisticsManager;
import com.meituan.metrics.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that tracks the visible Activity and fragment, the session id and a page
 * counter, and forwards start, resume, pause and stop to registered callbacks.
 */
public class MetricsActivityLifecycleManager implements Application.ActivityLifecycleCallbacks, AppBus.OnForegroundUIListener, AppBus.OnBackgroundUIListener {
    public static String currentPageName = "";
    /**
     * Background time, in milliseconds, above which returning to the foreground starts a new
     * session and resets pageIndex.
     */
    private static final long SESSION_TIMEOUT_MS = 30000;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MetricsActivityLifecycleManager instance;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private WeakReference<Object> currentFragment;
    /**
     * Copy-on-write lists give each dispatch loop a snapshot, so a listener may add or remove
     * listeners while it is being notified without breaking the loop.
     */
    private final List<MetricsActivityLifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<MetricsAppMonitorCallback> appMonitors = new CopyOnWriteArrayList<>();
    private String sessionId;
    private long backgroundTime;
    /**
     * Starts at -1 so that the first counted page becomes index 0.
     */
    private int pageIndex = -1;
    /**
     * One flag shared by all activities; it stops the onStart that follows an onCreate from
     * counting the same page a second time.
     */
    private boolean justCreated = false;
    private boolean registered = false;

    private MetricsActivityLifecycleManager() {
        // sessionId is always null at this point, so every instance begins with a fresh random
        // UUID.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
    }

    public static MetricsActivityLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (MetricsActivityLifecycleManager.class) {
                if (instance == null) {
                    instance = new MetricsActivityLifecycleManager();
                }
            }
        }
        return instance;
    }

    public Object getCurrentFragment() {
        if (currentFragment == null) return null;
        return currentFragment.get();
    }

    /**
     * Only the first call subscribes to AppBus; the flag makes any later call do nothing.
     */
    public void register() {
        if (!registered) {
            AppBus.getInstance().registerActivityLifecycleCallbacks(this);
            AppBus.getInstance().registerForegroundUIListener(this, false);
            AppBus.getInstance().registerBackgroundUIListener(this, false);
            registered = true;
        }
    }

    /**
     * Only platform or AndroidX fragments are stored, and any other object leaves the previous
     * value in place. The weak reference lets the fragment be collected, after which
     * getCurrentFragment returns null.
     */
    public void setCurrentFragment(Object obj) {
        if (obj instanceof Fragment || obj instanceof androidx.fragment.app.Fragment) {
            currentFragment = new WeakReference<>(obj);
        }
    }

    /**
     * Called when the Activity calls {@link Activity#onCreate super.onCreate()}.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Counts a new page on create. Example: with pageIndex at -1, onCreate makes it 0 and the
        // following onStart leaves it at 0.
        pageIndex++;
        // onActivityStarted 不再重复计数
        justCreated = true;
        SysStatisticsManager.getInstance().onPageCreated();
    }

    /**
     * Called when the Activity calls {@link Activity#onStart super.onStart()}.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // A start with no create just before it, such as returning to a stopped Activity, counts
        // as a new page. Example: pageIndex 0 becomes 1.
        if (!justCreated) {
            pageIndex++;
        } else {
            justCreated = false;
        }
        if (callbacks != null && callbacks.size() > 0) {
            for (MetricsActivityLifecycleCallback listener : callbacks) {
                listener.onActivityStarted(activity);
            }
        }
    }

    /**
     * Called when the Activity calls {@link Activity#onResume super.onResume()}.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (callbacks != null && callbacks.size() > 0) {
            for (MetricsActivityLifecycleCallback listener : callbacks) {
                listener.onActivityResumed(activity);
            }
        }
    }

    /**
     * Called when the Activity calls {@link Activity#onPause super.onPause()}.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (callbacks != null && callbacks.size() > 0) {
            for (MetricsActivityLifecycleCallback listener : callbacks) {
                listener.onActivityPaused(activity);
            }
        }
    }

    /**
     * Called when the Activity calls {@link Activity#onStop super.onStop()}.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (callbacks != null && callbacks.size() > 0) {
            for (MetricsActivityLifecycleCallback listener : callbacks) {
                listener.onActivityStopped(activity);
            }
        }
        // Clears the reference only when the stopped Activity is the one last started. If Activity
        // A opens Activity B and A stops after B starts, B stays current.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Called when the Activity calls {@link Activity#onDestroy super.onDestroy()}.
     *
     * @param activity the instance of currently active Activity.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onBackground() {
        // Records the time on the same SNTP clock that onForeground later compares against.
        backgroundTime = TimeUtil.currentTimeMillisSNTP();
        for (MetricsAppMonitorCallback monitor : appMonitors) {
            monitor.onBackground();
        }
    }

    @Override
    public void onForeground() {
        // 后台停留超过 30 秒后回到前台，开启新的会话
        if (TextUtils.isEmpty(sessionId) ||
                (backgroundTime > 0 && TimeUtil.currentTimeMillisSNTP() - backgroundTime > SESSION_TIMEOUT_MS)) {
            sessionId = UUID.randomUUID().toString();
            // Resetting to -1 makes the next page in the new session index 0.
            pageIndex = -1;
        }
        for (MetricsAppMonitorCallback monitor : appMonitors) {
            monitor.onForeground();
        }
    }

    @Deprecated
    public static String getUserActions() {
        return UserActionsProvider.getInstance().getUserActions(true);
    }

    @Deprecated
    public static void addUserAction(String str) {
        UserActionsProvider.getInstance().addUserAction(str);
    }

    public void clearCurrentFragment() {
        currentFragment = null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The monitor is told each time the app goes to the foreground or the background.
     */
    public void registerAppMonitor(MetricsAppMonitorCallback monitor) {
        // Duplicates are found with contains, so the same monitor registered twice is notified
        // only once.
        if (monitor != null && !appMonitors.contains(monitor)) {
            appMonitors.add(monitor);
        }
    }

    /**
     * 注册生命周期回调
     *
     * @param lifecycleCallback 要注册的回调
     */
    public void addActivityLifecycleCallback(MetricsActivityLifecycleCallback lifecycleCallback) {
        if (lifecycleCallback == null) return;
        // Unlike registerAppMonitor there is no duplicate check, so a callback added twice is
        // called twice per event.
        callbacks.add(lifecycleCallback);
    }

    /**
     * 与addActivityLifecycleCallback成对使用，防止内存泄露
     * @param lifecycleCallback 要移除的回调
     */
    public void removeActivityLifecycleCallback(MetricsActivityLifecycleCallback lifecycleCallback) {
        // List.remove takes out only the first matching entry, so a callback added twice needs two
        // removals.
        callbacks.remove(lifecycleCallback);
    }
}
