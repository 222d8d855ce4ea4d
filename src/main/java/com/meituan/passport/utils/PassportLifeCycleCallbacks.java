/*
 * Passport's app foreground and background callbacks, reached through one shared instance. While
 * the user is logged out, each foreground event starts a worker thread. That thread applies the
 * loaded login config once per process, loads SSO login info when enabled, and refreshes dynamic
 * config unless privacy mode is on. It then starts the Pike connection. The optional listener
 * receives every background and foreground event, and the SharkPush receiver is unregistered
 * whenever any activity is destroyed.
 */
package com.meituan.passport.utils;

import android.annotation.TargetApi;
import android.app.Activity;

import androidx.annotation.RestrictTo;

import com.dianping.sharkpush.SharkPush;
import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.plugins.NewSSOLoginInfoHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.sankuai.android.jarvis.Jarvis;

@TargetApi(14)
public class PassportLifeCycleCallbacks extends ActivitySwitchCallbacks {

    private static PassportLifeCycleCallbacks instance;
    /**
     * Read and written only inside a block synchronized on this instance. It is set after the
     * first applyConfig, so later foreground events skip that step.
     */
    private boolean sessionRequested = false;

    private PassportLifeCycleCallbacks() {
    }

    public static PassportLifeCycleCallbacks getInstance() {
        if (instance == null) {
            instance = new PassportLifeCycleCallbacks();
        }
        return instance;
    }

    /**
     * The first refresh also initializes ServiceLoaderUtils and calls refreshConfig(false). Every
     * later refresh calls refreshConfig(true).
     */
    public boolean firstLaunch = true; // 第一次launch 不直接触发刷新

    /**
     * Synchronized on the same monitor as the sessionRequested block, so concurrent foreground
     * threads cannot both take the first-launch branch.
     */
    public synchronized void refreshDynamicConfig() {
        if (firstLaunch) {
            ServiceLoaderUtils.initialize(null);
            LoginDynamicConfigUtil.getInstance().refreshConfig(false);
            firstLaunch = false;
        } else {
            LoginDynamicConfigUtil.getInstance().refreshConfig(true);
        }
    }

    @Override
    public void onBackground() {
        if (listener != null) {
            listener.onBackground();
        }
    }

    @Override
    public void onForeground() {
        // Logged-in users skip all of the worker-thread work, but the listener below is still
        // notified.
        if (ContextSingleton.getContext() != null && !UserCenter.getInstance(ContextSingleton.getContext()).isLogin()) {
            // A new thread is started for each qualifying foreground event. The steps inside run
            // in order on that thread.
            Jarvis.newThread("passport_request", new Runnable() {
                @Override
                public void run() {
                    synchronized (PassportLifeCycleCallbacks.this) {
                        if (!sessionRequested) {
                            LoginDynamicConfigUtil.getInstance().applyConfig(ServiceLoaderUtils.loadConfig(ContextSingleton.getContext()));
                            sessionRequested = true;
                        }
                    }

                    if (PassportConfig.isSsoLoginEnabled()) {
                        NewSSOLoginInfoHook.getInstance().loadLoginInfo(ContextSingleton.getContext());
                    }

                    // When no privacy hook is installed, the app is treated as not in privacy mode
                    // and the config is refreshed.
                    if (PassportPlugins.getInstance().getPrivacyHook() == null || !PassportPlugins.getInstance().getPrivacyHook().isPrivacyMode(ContextSingleton.getContext())) {
                        refreshDynamicConfig();
                    }

                    // Called on every qualifying foreground. PikeUtils.start returns when its Horn
                    // flag is off and creates its client only once.
                    PikeUtils.getInstance().start();
                }
            }).start();

        }

        // The listener is called right away on the callback thread, so it may run before the
        // worker thread finishes.
        if (listener != null) {
            listener.onForeground();
        }
    }

    private IPassportLifeCycleListener listener;

    public void setListener(IPassportLifeCycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Runs on every activity destruction, not only the last one.
        SharkPush.unregister(PassportConfig.getSharkPushReceiver());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface IPassportLifeCycleListener {

        void onBackground();

        void onForeground();
    }
}
