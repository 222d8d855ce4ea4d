/*
 * Tracks which activity is in the foreground so update code can reach one. After register adds the
 * lifecycle callback to an application, each started or resumed activity other than
 * UpgradeDialogActivity becomes the current one. It is cleared when that same activity is
 * destroyed. The activity is held only through a weak reference, so getCurrentActivity returns
 * null before registration, after garbage collection, or after the activity is destroyed.
 */
package com.meituan.android.uptodate.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.upgrade.UpgradeDialogActivity;

import java.lang.ref.WeakReference;

/**
 * 获取当前在前台activity的辅助类
 */
public class UpgradeCurrentActivityUtil {
    public static final String TAG = "CurrentActivityHelper";
    /**
     * Created with the singleton, so getCurrentActivity returns null rather than failing when
     * register has not been called.
     */
    private final LifecycleCallback lifecycleCallback = new LifecycleCallback();

    private static volatile UpgradeCurrentActivityUtil instance;

    private UpgradeCurrentActivityUtil() {
    }

    public static UpgradeCurrentActivityUtil getInstance() {
        if (instance == null) {
            synchronized (UpgradeCurrentActivityUtil.class) {
                if (instance == null) {
                    instance = new UpgradeCurrentActivityUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 注册监听器
     */
    public void register(Application application) {
        // A null application is ignored, and the tracker stays empty.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallback);
        }
    }

    /**
     * 获取当前在前台的 activity
     */
    public Activity getCurrentActivity() {
        return lifecycleCallback.getActivity();
    }

    /**
     * 以弱引用持有对象，对象被回收或未设置时返回null，需调用方判空
     */
    public static class WeakRefWrapper<T> {
        /**
         * Null when nothing has been set or after set(null).
         */
        private WeakReference<T> ref;

        public T get() {
            return ref != null ? ref.get() : null;
        }

        public void set(T ref) {
            // Passing null clears the reference instead of wrapping null.
            this.ref = ref == null ? null : new WeakReference<>(ref);
        }
    }

    /**
     * 监听activity的生命周期，activity处于 Resumed、Started 状态时置为前台activity（UpgradeDialogActivity 除外），当前activity被销毁时清空前台activity。
     */
    private static class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
        private final WeakRefWrapper<Activity> activityRef = new WeakRefWrapper<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Skipping the upgrade dialog keeps the activity beneath it as the current one, so the
            // dialog is never reported as the foreground activity.
            if (!(activity instanceof UpgradeDialogActivity)) {
                activityRef.set(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Also tracked on start, so the reference is already set before onActivityResumed
            // arrives.
            if (!(activity instanceof UpgradeDialogActivity)) {
                activityRef.set(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Compared by identity. If activity A is destroyed after activity B has resumed, B
            // stays current. Only destroying the tracked activity clears it.
            if (getActivity() == activity) {
                activityRef.set(null);
            }
        }

        public Activity getActivity() {
            return activityRef.get();
        }
    }
}
