/*
 * Sets up and tears down the SDK's process-wide state. init runs the utility and network setup
 * once and keeps the application context. The configure methods pass business configs to their
 * config entrances. recycle clears those configs and resets the fragment, statistics, recorder and
 * global state.
 */
package com.meituan.android.yoda;

import android.content.Context;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.config.launch.ILaunchConfig;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.IBusinessUIConfig;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.config.verify.IVerifyStrategyConfig;
import com.meituan.android.yoda.config.verify.VerifyStrategyEntrance;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

final class Entrance {
    private static final String TAG = "Entrance";

    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static Context appContext = null;

    private static IVerifyStrategyConfig verifyStrategyConfig = null;

    static void init(Context context){
        // Later calls return at once, so a different context passed to a second init is ignored.
        if (initialized.get()) {
            return;
        }
        initialized.compareAndSet(false, true);
        Utils.init(context);
        NetworkHelper.getInstance().init(context);
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held here.
        appContext = context.getApplicationContext();
    }

    /**
     * The three configs are cleared before the shared state is reset. initialized stays true, so a
     * later init call does not rerun setup.
     */
    static void recycle() {
        LogTracker.log(TAG, "recycle", true);
        recycleUIConfig();
        recycleLaunchConfig();
        recycleVerifyStrategy();
        FragmentManager.getInstance().clear();
        StatisticsModel.reset();
        Recorder.release();
        Global.reset();
    }

    static void configureUI(Context context, @Nullable IBusinessUIConfig uiConfig) {
        UIConfigEntrance.setConfig(context, uiConfig);
    }

    static void configureLaunch(@Nullable ILaunchConfig launchConfig) {
        LaunchConfigEntrance.setConfig(launchConfig);
    }

    static void configureVerifyStrategy(Context context, @Nullable IVerifyStrategyConfig uiConfig) {
        VerifyStrategyEntrance.setConfig(context, uiConfig);
    }

    private static void recycleUIConfig() {
        UIConfigEntrance.clearConfig();
    }

    private static void recycleLaunchConfig() {
        LaunchConfigEntrance.clearConfig();
    }

    private static void recycleVerifyStrategy() {
        VerifyStrategyEntrance.clearConfig();
    }
}
