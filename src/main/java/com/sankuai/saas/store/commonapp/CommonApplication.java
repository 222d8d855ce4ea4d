/*
 * Abstract application base that drives process start-up: attachBaseContext runs the early
 * compatibility step and multidex, and c() starts launch metering, registers lifecycle tracking,
 * applies fixes and initialises SaContext and ServiceLoader. It then gates the heavy
 * initialisation on the user agreement, and c() calls InitManager.init only when an agreement
 * record exists. InitManager.init starts the bundle platform and sets the shared bundleReady flag.
 * Subclasses supply the app id, the optional token and the two configs that SaContext and
 * InitManager consume.
 */
package com.sankuai.saas.store.commonapp;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.utils.StorageUtil;
import com.meituan.android.aurora.Aurora;
import com.meituan.android.aurora.AuroraApplication;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.saas.common.util.SP;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.commonapp.agreement.AgreementInstrumentation;
import com.sankuai.saas.store.commonapp.compat.Fix;
import com.sankuai.saas.store.commonapp.listener.LaunchRecordActivityLifecycle;

public abstract class CommonApplication extends AuroraApplication<CommonApplication> {

    /**
     * InitManager.init sets this true only after the bundle platform starts without error. It is
     * set false when that start fails and in onTerminate. SplashActivity.precheck reads it, and
     * volatile makes a write on one thread visible to readers on another.
     */
    public static volatile boolean bundleReady;

    /**
     * 与 {@link #getBundleAppToken} 联合使用。
     */
    @NonNull
    protected abstract String getBundleAppId();

    /**
     * 与 {@link #getBundleAppId} 联合使用。
     */
    @Nullable
    protected String getBundleAppToken() {
        // Default null token, which InitManager passes with getBundleAppId to
        // BundlePlatform.start.
        return null;
    }

    @NonNull
    public abstract SaConfig getSaConfig();

    @NonNull
    public abstract BundleConfig getBundleConfig();

    @Override
    protected void attachBaseContext(Context base) {
        // 初始化全局上下文单例
        ContextSingleton.a(this);
        // Fix.applyEarly runs before super.attachBaseContext, while Fix.apply runs later in c()
        // once the application is created.
        Fix.applyEarly();
        super.attachBaseContext(base);
        //分包
        MultiDex.install(this);
    }

    /**
     * 应用创建时的初始化入口。
     */
    @Override
    public final void c() {
        // 注册启动耗时测速任务
        MetricsSpeedMeterTask.a("new_launch_meter", true);
        // 打点application onCreate 开始时机
        MetricsSpeedMeterTask.c("new_launch_meter").f("application_created_start");

        //注册Activity生命周期回调
        registerActivityLifecycleCallbacks(new LaunchRecordActivityLifecycle(this));
        Fix.apply(this);

        // Runs before ServiceLoader and InitManager, whose code here reads SaContext.isDebugMode
        // and SaContext.getParam.
        SaContext.init(getSaConfig());

        ServiceLoader.b(this, e -> logServiceLoaderError(e));
        boolean hasAffirmAgreement = SP.getBoolean(this.getApplicationContext(), "agreement_affirmed", false);
        String productAgreement = StorageUtil.getSharedValue(this, "20200320_PRIVACY_SAVE_KEY");

        // When neither the local flag nor the shared storage value records agreement,
        // InitManager.init is not called here and bundleReady stays false. Only
        // AgreementInstrumentation is registered, and only if hooking is supported; a failing
        // registration is printed and ignored.
        if (!hasAffirmAgreement && TextUtils.isEmpty(productAgreement)) {
            try {
                if (Utils.isHookSupported()) {
                    ArbiterHook.addMTInstrumentation(new AgreementInstrumentation());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            InitManager.getInstance().init(this);
        }
    }

    /**
     * Outside debug mode, errors from ServiceLoader initialisation are dropped without any log.
     */
    private static void logServiceLoaderError(Throwable e) {
        if (SaContext.isDebugMode()) {
            Log.d("ServiceLoader", "serviceloader init fail", e);
        }
    }

    @Override
    protected void a(String action, Intent intent) {
        // getData() is null for an intent without a URI, so data is passed as null instead of
        // calling toString on null.
        String data = intent.getData() == null ? null : intent.getData().toString();
        Aurora.b().a(action, data, true);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Releases the bundle platform and clears bundleReady, so the flag no longer reports a
        // started platform.
        BundlePlatform.release();
        bundleReady = false;
    }

    protected static int getLaunchMode(String launchType) {
        return 3;
    }
}
