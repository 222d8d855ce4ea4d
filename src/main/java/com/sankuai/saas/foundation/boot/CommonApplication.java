/*
 * Base application that gates startup on a crash-protection safe mode and on user agreement.
 * attachBaseContext sets up singletons, SaContext and LaunchDefender, then skips the doAttach hook
 * and MultiDex install in safe mode; onCreate, onLowMemory and onTrimMemory likewise skip their
 * work in safe mode. whenOnCreate starts the launch metric and runs InitManager only once the
 * agreement is recorded; otherwise it adds AgreementInstrumentation in the main process.
 * Subclasses supply SaConfig and BundleConfig and may override doAttach and doCreate.
 */
package com.sankuai.saas.foundation.boot;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.dianping.titans.utils.StorageUtil;
import com.meituan.android.aurora.Aurora;
import com.meituan.android.aurora.AuroraApplication;
import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.metrics.LaunchDefender;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.saas.common.util.SP;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.foundation.boot.agreement.AgreementInstrumentation;
import com.sankuai.saas.foundation.boot.compat.Fix;
import com.sankuai.saas.foundation.boot.safemode.DefendUtils;
import com.sankuai.saas.foundation.boot.safemode.LaunchDefendEnv;
import com.sankuai.saas.framework.BundleConfig;

public abstract class CommonApplication extends AuroraApplication<CommonApplication> {

    public static volatile boolean sInit = false;

    private static final int NOT_INIT = -1;
    private static final int IN_SAFE_MODE = 1;
    private static final int NOT_IN_SAFE_MODE = 2;

    /**
     * Tri-state cache so LaunchDefender is asked only once per process; NOT_INIT means it has not
     * been asked yet.
     */
    private static volatile int isSafeMode = NOT_INIT;

    private boolean isSafeMode() {
        if (isSafeMode == NOT_INIT) {
            isSafeMode = LaunchDefender.getInstance().isInSafeMode() ? IN_SAFE_MODE : NOT_IN_SAFE_MODE;
        }
        return isSafeMode == IN_SAFE_MODE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // ContextSingleton and ApplicationSingleton point at this application before
        // super.attachBaseContext runs.
        ContextSingleton.setContext(this);
        ApplicationSingleton.setApplication(this);
        Fix.fixSystemBug(); // 尽量早

        super.attachBaseContext(base);

        //初始化AppContext
        SaContext.init(getSaConfig());

        // When the defend file records a login, the agreement counts as accepted and is stored
        // through both SP and StorageUtil. The check in whenOnCreate then passes and InitManager
        // runs directly.
        if (Boolean.TRUE.equals(DefendUtils.parseLoginData(DefendUtils.readFile(base, Constants.SAAS_DEFEND_SAVE_FILE)))) {
            AgreementInstrumentation.agreementAffirmed = true;
            SP.putBoolean(base, "agreement_affirmed", true);
            StorageUtil.putSharedValue(base, "20200320_PRIVACY_SAVE_KEY", "\"" + 1 + "\"", 1);
        }
        // LaunchDefender failures are printed and swallowed so startup continues; isSafeMode is
        // first evaluated right after this block.
        try {
            LaunchDefender.getInstance().init(this, new LaunchDefendEnv(base));
            LaunchDefender.getInstance().start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (isSafeMode()) {
            return;
        }
        doAttach();
        MultiDex.install(this);
    }

    public void doAttach() {

    }

    @NonNull
    public abstract SaConfig getSaConfig();

    @NonNull
    public abstract BundleConfig getBundleConfig();

    @Override
    protected void newActivityChecker(String className, Intent origin) {
        String fromUrl = origin.getData() == null ? null : origin.getData().toString();
        Aurora.getInstance().onNewActivity(className, fromUrl, true);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (isSafeMode()) {
            return;
        }
        doCreate();
    }

    public void doCreate() {

    }

    @Override
    public void onLowMemory() {
        if (isSafeMode()) {
            return;
        }
        super.onLowMemory();
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        sInit = false;
    }

    @Override
    public void onTrimMemory(int level) {
        if (isSafeMode()) {
            return;
        }
        super.onTrimMemory(level);
    }

    @Override
    public final void whenOnCreate() {
        MetricsSpeedMeterTask.createCustomSpeedMeterTask("new_launch_meter", true);
        MetricsSpeedMeterTask.obtain("new_launch_meter").recordStep("application_created_start");

        Fix.fixHwTooManyBroadcastReceiver(this);
        ServiceLoader.init(this, e -> {
            if (SaContext.isBeta()) {
                Log.d("ServiceLoader", "serviceloader init fail", e);
            }
        });
        // Either stored marker counts: the SP flag, or any non-empty value under the privacy key.
        boolean affirmed = SP.getBoolean(getApplicationContext(), "agreement_affirmed"
                , false);
        String keyAgreementAffirmed = StorageUtil.getSharedValue(this, "20200320_PRIVACY_SAVE_KEY");
        if (affirmed || !TextUtils.isEmpty(keyAgreementAffirmed)) {
            InitManager.getInstance().init(this);
        } else {
            try {
                // Without an accepted agreement, InitManager is not called here. The
                // instrumentation is added only in the main process, and any errors are printed
                // and ignored.
                if (Utils.isMainProcess()) {
                    ArbiterHook.addMTInstrumentation(new AgreementInstrumentation());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected static int getInitStage(String caller) {
        // Returns 3 for every caller; the argument is not read.
        return 3;
    }

    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        // Falls back to this application when the base context returns null, so callers never
        // receive null.
        return context == null ? this : context;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

}
