/*
 * Static entry point of the monitoring library. init stores the application, product name and data
 * provider, and may register an activity tracker. It also initializes Horn and the task executor,
 * marks the library initialized, and sets a rule listener that flushes cached reports once rules
 * first arrive. Report calls go to a lazily created monitor. The tracker keeps the last created or
 * resumed activity name for getCurrentActivity and getCurrentBelong, and belong names registered
 * per activity can replace it.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.sankuai.navisdk_ui.floating.SimpleActivityLifecycleCallbacks;
import com.sankuai.meituan.Lifecycle.ActivityLifecycleCallbacksWrapper;
import com.sankuai.meituan.router.RouteInstrumentation;
import com.sankuai.meituan.skyeye.library.SkyeyeMonitorFactory;

import java.util.HashMap;
import java.util.Map;

public final class SkyeyeCenter {
    public static final String TAG = "Bussiness-Monitor";
    public static boolean debug = false;
    private static Application application;
    /**
     * Keyed by activity class name; filled by registerCustomBelong and read by getBelong.
     */
    private static HashMap<String, CustomBelong> customBelongs = new HashMap<>();
    private static ISkyeyeMonitorDataProvider dataProvider;
    /**
     * Set near the end of init. Before that, rules match everything and buildReportData skips both
     * of its filters.
     */
    private static volatile boolean initialized;
    /**
     * Stays null unless initLifeCycleMonitor runs, and then every activity and belong query
     * returns "NONE".
     */
    private static ActivityLifeCycleMonitor lifeCycleMonitor;
    private static volatile ISkyeyeMonitor monitor;
    private static String productName = "skyeye_product_android";

    public interface CustomBelong {
        String getBelongName();

        boolean isActive();
    }

    static class ActivityLifeCycleMonitor {
        private static boolean arbiterLoading;
        private static String currentActivity = "";

        static String setCurrentActivity(String activityName) {
            currentActivity = activityName;
            return activityName;
        }

        ActivityLifeCycleMonitor() {
        }

        String getActivityName() {
            // Falls back to the wrapper's resumed activity name while nothing has been recorded.
            return TextUtils.isEmpty(currentActivity) ? ActivityLifecycleCallbacksWrapper.resumedActivityName : currentActivity;
        }

        public boolean isArbiterLoading() {
            return arbiterLoading;
        }

        void register(Application application) {
            // Create and resume run the same update, so an activity that comes back to the front
            // becomes current again on resume; exceptions inside the callbacks are ignored.
            application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    try {
                        // The router's loading page is not tracked as the current activity
                        if (TextUtils.equals("com.sankuai.meituan.router.ArbiterLoadingActivity", activity.getClass().getName())) {
                            ActivityLifeCycleMonitor.arbiterLoading = true;
                            return;
                        }
                        ActivityLifeCycleMonitor.setCurrentActivity(activity.getClass().getName());
                        ActivityLifeCycleMonitor.arbiterLoading = false;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    try {
                        if (TextUtils.equals("com.sankuai.meituan.router.ArbiterLoadingActivity", activity.getClass().getName())) {
                            ActivityLifeCycleMonitor.arbiterLoading = true;
                            return;
                        }
                        ActivityLifeCycleMonitor.setCurrentActivity(activity.getClass().getName());
                        ActivityLifeCycleMonitor.arbiterLoading = false;
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * With useCustomBelong true and an active CustomBelong registered for the current activity,
         * currentActivity is overwritten by the belong name. That name is returned until the next
         * create or resume, and later lookups use it as the key.
         */
        String getBelong(boolean useCustomBelong) {
            CustomBelong customBelong;
            if (useCustomBelong && (customBelong = SkyeyeCenter.customBelongs.get(currentActivity)) != null && customBelong.isActive()) {
                currentActivity = customBelong.getBelongName();
            }
            return TextUtils.isEmpty(currentActivity) ? ActivityLifecycleCallbacksWrapper.resumedActivityName : currentActivity;
        }
    }

    private SkyeyeCenter() {
    }

    public static ISkyeyeMonitor getMonitor() {
        if (monitor == null) {
            synchronized (SkyeyeCenter.class) {
                if (monitor == null) {
                    monitor = new SkyeyeMonitorImpl();
                }
            }
        }
        return monitor;
    }

    public static boolean isDebug() {
        return debug;
    }

    static Context getContext() {
        return application;
    }

    public static ISkyeyeMonitorDataProvider getDataProvider() {
        return dataProvider;
    }

    static String getProductName() {
        return productName;
    }

    /**
     * The synchronized method and the inner block use the same class lock. The result is "NONE"
     * when there is no tracker or the activity name is null.
     */
    public static synchronized String getCurrentActivity() {
        synchronized (SkyeyeCenter.class) {
            ActivityLifeCycleMonitor activityLifeCycleMonitor = lifeCycleMonitor;
            if (activityLifeCycleMonitor != null && activityLifeCycleMonitor.getActivityName() != null) {
                String activityName = activityLifeCycleMonitor.getActivityName();
                return activityName;
            }
            return "NONE";
        }
    }

    /**
     * The null check uses the plain activity name, but the returned value can be a custom belong
     * name, which getBelong also stores as the current activity.
     */
    public static synchronized String getCurrentBelong(boolean useCustomBelong) {
        synchronized (SkyeyeCenter.class) {
            ActivityLifeCycleMonitor activityLifeCycleMonitor = lifeCycleMonitor;
            if (activityLifeCycleMonitor != null && activityLifeCycleMonitor.getActivityName() != null) {
                String belong = activityLifeCycleMonitor.getBelong(useCustomBelong);
                return belong;
            }
            return "NONE";
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * A null context throws, and a context that is not an Application is replaced by its
     * application context. The tracker is created here only when the package name differs from the
     * one compared below.
     */
    public static void init(Context context, String product, ISkyeyeMonitorDataProvider provider) {
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        productName = product;
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }
        dataProvider = provider;
        if (!TextUtils.equals("com.sankuai.meituan", context.getPackageName())) {
            initLifeCycleMonitor();
        }
        ActivityLifeCycleMonitor activityLifeCycleMonitor = lifeCycleMonitor;
        // register runs whenever a tracker exists, so one created earlier by a direct
        // initLifeCycleMonitor call is registered too.
        if (activityLifeCycleMonitor != null) {
            activityLifeCycleMonitor.register(application);
        }
        Horn.init(context);
        TaskWorker.getInstance().createExecutor();
        // application is already set at this point, and the rule parser reads it through
        // getContext to get the version name.
        initialized = true;
        MonitorRuleDelegate.getInstance().setRuleListener(new MonitorRuleDelegate.RuleListener() {
            @Override
            public void onRulesReady() {
                // Cached reports are flushed only when the running application's package matches
                // the one SkyeyeUtils checks.
                if (SkyeyeUtils.isMeituanApp()) {
                    CacheManager.getInstance().flushCachedReports();
                }
            }
        });
    }

    /**
     * False when no tracker exists.
     */
    public static synchronized boolean isArbiterLoading() {
        boolean isArbiterLoading;
        synchronized (SkyeyeCenter.class) {
            ActivityLifeCycleMonitor activityLifeCycleMonitor = lifeCycleMonitor;
            isArbiterLoading = activityLifeCycleMonitor != null ? activityLifeCycleMonitor.isArbiterLoading() : false;
        }
        return isArbiterLoading;
    }

    public static void setDebug(boolean debugEnabled) {
        debug = debugEnabled;
    }

    public static void initLifeCycleMonitor() {
        lifeCycleMonitor = new ActivityLifeCycleMonitor();
        // Besides creating the tracker, registers a config event listener from the factory with
        // the router instrumentation.
        RouteInstrumentation.addConfigListener(SkyeyeMonitorFactory.createConfigEventListener());
    }

    public static void reportData(String business, String module, String type, String describe, Map map) {
        getMonitor().reportData(business, module, type, describe, map);
    }

    public static void reportWithMap(String business, String module, String type, Map map) {
        getMonitor().reportWithMap(business, module, type, map);
    }

    /**
     * Empty names and null belongs are ignored, and a later registration for the same name
     * replaces the earlier one.
     */
    public static void registerCustomBelong(String activityName, CustomBelong customBelong) {
        if (!TextUtils.isEmpty(activityName) && customBelong != null) {
            customBelongs.put(activityName, customBelong);
        }
    }
}
