/*
 * Runs app-level setup through a replaceable IMRNExtraInit. The default initializer registers one
 * activity lifecycle listener, which counts started activities and reports foreground and
 * background switches to AppStateSwitchUtil. The listener is stored on INSTANCE and guarded by its
 * monitor, so the default setup registers it at most once until replaceInitializer clears it.
 */
package com.meituan.android.mrn.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.mrn.utils.AppStateSwitchUtil;

public class MRNExtraInit implements IMRNExtraInit {
    public final static MRNExtraInit INSTANCE = new MRNExtraInit();
    /**
     * Kept so it can be unregistered later; null means none is registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * init always delegates to whichever initializer is current; setInitializer and
     * replaceInitializer swap it.
     */
    private static IMRNExtraInit initializer = new IMRNExtraInit() {
        @Override
        public void init(Application application) {
            synchronized (INSTANCE) {
                registerLifecycleCallbacks(application);
            }
        }
    };

    private static void registerLifecycleCallbacks(Application application) {
        if (application == null) {
            return;
        }
        if (INSTANCE.lifecycleCallbacks == null) {
            INSTANCE.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                // Activities started but not yet stopped. A step from 0 to 1 reports foreground,
                // and a step from 1 to 0 reports background.
                private int activityCount = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Clamping to zero means a negative count, such as one left by a stop without
                    // a matching start, cannot hide the next foreground switch.
                    if (activityCount <= 0) {
                        activityCount = 0;
                        // 切回前台
                        AppStateSwitchUtil.getInstance().onAppForeground();
                    }
                    activityCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Pre-decrement: with one started activity the count goes from 1 to 0 and
                    // reports background. Extra stops leave it clamped at 0.
                    if (--activityCount <= 0) {
                        activityCount = 0;
                        // 切回后台
                        AppStateSwitchUtil.getInstance().onAppBackground();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activityCount <= 0) {
                        activityCount = 0;
                    }
                }
            };
            application.registerActivityLifecycleCallbacks(INSTANCE.lifecycleCallbacks);
        }
    }

    /**
     * Installs the new initializer. If MRNCommonConfig enables the lifecycle-listener option and a
     * listener exists, that listener is unregistered and the new initializer runs. The field is
     * nulled first so that an initializer which registers through registerLifecycleCallbacks
     * creates a fresh listener.
     */
    public static void replaceInitializer(Application application, IMRNExtraInit i) {
        if (i == null) return;
        initializer = i;
        synchronized (INSTANCE) {
            if (MRNCommonConfig.getInstance().isFixActivityLifecycleListenerEnabled()) {
                Application.ActivityLifecycleCallbacks lifecycleCallbacks = INSTANCE.lifecycleCallbacks;
                if (lifecycleCallbacks != null) {
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    INSTANCE.lifecycleCallbacks = null;
                    // reset lifecycleCallbacks object
                    initializer.init(application);
                }
            }
        }
    }

    /**
     * Only swaps the initializer; a listener that is already registered stays registered.
     */
    public static void setInitializer(IMRNExtraInit i) {
        if (i == null) return;
        initializer = i;
    }

    private MRNExtraInit() {

    }

    @Override
    public void init(Application application) {
        initializer.init(application);
    }
}
