/*
 * Startup UI task that sets up the EPassport SDK. It sets the environment and installs the SDK
 * with the app scheme and a secret chosen by stage. Then it initialises the EPassport account
 * manager and hands shark and debug configuration to a background executor. The install step must
 * run before the account manager is initialised.
 */
package com.sankuai.saas.biz.account.trantor.inittask;

import android.app.Application;
import android.text.TextUtils;

import com.meituan.android.aurora.AuroraUITask;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.manage.EPassportAccountManager;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.saas.biz.account.trantor.Constants;
import com.sankuai.saas.biz.account.trantor.enumeration.EPassportEnv;
import com.sankuai.saas.biz.account.trantor.utils.EPassportConfig;
import com.sankuai.saas.common.util.SaContext;

public class EPassportInitTask extends AuroraUITask {

    private static final String SHARK_SWITCH_KEY = "androidEnableEPassportShark";

    public EPassportInitTask(String name) {
        super(name);
    }

    private void initEPassport() {
        EPassportSdkManager.setEnv(resolveEnv());
        String appScheme = Constants.appScheme;
        // Stages 2 and 3 use appSecret, and every other stage uses sdkKey.
        String appSecret = (SaContext.getStage() == 3 || SaContext.getStage() == 2)
                ? Constants.appSecret : Constants.sdkKey;
        // Install is skipped when either value is empty, but initManager still runs afterwards.
        if (!TextUtils.isEmpty(appScheme) && !TextUtils.isEmpty(appSecret)) {
            EPassportSdkManager.install(SaContext.getContext(), new EPassportConfig(appScheme, appSecret));
        }

        EPassportAccountManager.initManager();
    }

    private void configureShark() {
        EPassportSdkManager.enableShark();
        EPassportSdkManager.setDebug(SaContext.isBeta());
    }

    @Override
    public void execute(Application application) {
        initEPassport();
        // Shark setup runs on a Jarvis executor after the synchronous init, and execute does not
        // wait for it to finish.
        Jarvis.obtainExecutor().execute(this::configureShark);
    }

    private static int resolveEnv() {
        // Production always gives RELEASE, whatever the stage. Otherwise stage 0 gives DEV, 1
        // gives TEST and 2 gives STAGE, and any other stage, such as 3, falls back to RELEASE.
        if (SaContext.isProduction()) {
            return EPassportEnv.RELEASE; // 生产环境
        } else {
            switch (SaContext.getStage()) {
                case 0:
                    return EPassportEnv.DEV;
                case 1:
                    return EPassportEnv.TEST;
                case 2:
                    return EPassportEnv.STAGE;
            }

            return EPassportEnv.RELEASE;
        }
    }
}
