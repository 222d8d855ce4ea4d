/*
 * Tracks whether the app is in the foreground from activity lifecycle callbacks. Nothing is
 * tracked until register is called with the Application. register forwards every callback to each
 * listener in lifecycleListeners, in order. The first listener is TopAppActivityLifecycle, added
 * in the static block, which keeps the last resumed and the last stopped activity as weak
 * references. isOnTopApp reports foreground only when the latest resumed activity is still alive,
 * is not the last stopped one and is not on the ignored list.
 */
package com.sankuai.meituan.keepalive.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 判断当前应用是否处于前台的统一方案
 * 基于应用内部Activity生命周期的变化
 */

public class TopAppUtil {

    //顶部Activity
    private static WeakReference<Activity> topActivity;

    //最近执行过onStop的Activity
    private static WeakReference<Activity> stoppedActivity;

    //不进行检测的Activity
    private static CopyOnWriteArrayList<String> ignoredActivityNames = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write lists let listeners be added or removed while a callback is iterating over
     * them.
     */
    private static CopyOnWriteArrayList<CustomActivityLifecycle> lifecycleListeners = new CopyOnWriteArrayList<>();

    static {
        // Being added first means the resumed and stopped records are already updated when later
        // listeners receive the same callback.
        lifecycleListeners.add(new TopAppActivityLifecycle());
    }

    public static void addLifecycle(@NonNull CustomActivityLifecycle lifecycleListener) {
        if (lifecycleListener == null) {
            return;
        }
        lifecycleListeners.add(lifecycleListener);
    }

    public static void removeLifecycle(@NonNull CustomActivityLifecycle lifecycleListener) {
        // Removal matches by equals, so the caller must keep the same listener instance it added.
        lifecycleListeners.remove(lifecycleListener);
    }

    public static void addIgnoredActivity(String activityName) {
        // Matched against getClass().getName(), so the fully qualified class name is required.
        ignoredActivityNames.add(activityName);
    }

    //过滤掉忽略的才是顶部
    public static Activity getTopActivity() {
        if (topActivity == null) {
            return null;
        }
        Activity topActivity = TopAppUtil.topActivity == null ? null : TopAppUtil.topActivity.get();
        // An ignored top activity yields null, even if a non-ignored activity lies beneath it.
        if (topActivity != null && ignoredActivityNames.contains(topActivity.getClass().getName())) {
            return null;
        }
        return topActivity;
    }

    //最近一次onResume的Activity，不过滤忽略名单
    public static Activity getLatestActivity() {
        if (topActivity == null) {
            return null;
        }
        return topActivity.get();
    }

    public static Activity getStoppedActivity() {
        if (stoppedActivity == null) {
            return null;
        }
        return stoppedActivity.get();
    }

    /**
     * 注册Activity生命周期回调，并分发给所有监听者
     */
    public static void register(Application application) {
        // Each call registers one more callback, so calling it twice delivers every event to each
        // listener twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                for (CustomActivityLifecycle lifecycle : lifecycleListeners) {
                    lifecycle.onActivityCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (CustomActivityLifecycle lifecycle : lifecycleListeners) {
                    lifecycle.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (CustomActivityLifecycle lifecycle : lifecycleListeners) {
                    lifecycle.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (CustomActivityLifecycle lifecycle : lifecycleListeners) {
                    lifecycle.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (CustomActivityLifecycle lifecycle : lifecycleListeners) {
                    lifecycle.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (CustomActivityLifecycle lifecycle : lifecycleListeners) {
                    lifecycle.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (CustomActivityLifecycle lifecycle : lifecycleListeners) {
                    lifecycle.onActivityDestroyed(activity);
                }
            }

        });
    }

    /**
     * 当前是否处于应用顶层
     */
    public static boolean isOnTopApp() {
        Activity latestActivity = getLatestActivity();
        //最近的Activity已经onStop，视为在后台
        if (latestActivity == null || latestActivity == getStoppedActivity()) {
            return false;
        }
        //处于忽略名单，视为在后台
        if (ignoredActivityNames.contains(latestActivity.getClass().getName())) {
            return false;
        }
        return true;
    }

    /**
     * 空实现的生命周期回调，按需覆写
     */
    public static class CustomActivityLifecycle implements Application.ActivityLifecycleCallbacks {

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

    private static class TopAppActivityLifecycle extends CustomActivityLifecycle {

        @Override
        public void onActivityResumed(Activity activity) {
            //记录每次onResume的Activity
            topActivity = new WeakReference<>(activity);
            // Resuming the activity that was last stopped clears the stop mark. A mark left on a
            // different activity does no harm, because isOnTopApp compares it only with the latest
            // activity.
            if (getLatestActivity() == getStoppedActivity()) {
                stoppedActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //最后一次onStop的Activity视为后台
            stoppedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            //销毁的是最近onStop的Activity时清除onStop记录
            if (getStoppedActivity() == activity) {
                stoppedActivity = null;
            }
            //销毁的是顶部Activity时清除顶部记录
            if (getLatestActivity() == activity) {
                // Clearing this makes getLatestActivity return null, so isOnTopApp reports
                // background until the next resume.
                TopAppUtil.topActivity = null;
            }
        }
    }
}
