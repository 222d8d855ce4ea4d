/*
 * Application entry point that supplies the boot framework with two configuration objects. Both
 * are built from compile-time BuildConfig constants plus a few values read at runtime.
 * attachBaseContext runs first. getBundleConfig and getSaConfig each build a new object on every
 * call.
 */
package com.sankuai.scsx.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.walle.WalleChannelReader;
import com.meituan.epassport.base.EpassportContextSingleton;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.framework.BundleConfig;

public final class Application extends CommonApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is already attached; the passport singleton
        // receives the base context rather than the application itself.
        EpassportContextSingleton.setContext(base);
    }

    @Override
    @NonNull
    public BundleConfig getBundleConfig() {
        // Debug and strict mode follow BuildConfig.DEBUG, while logging follows
        // SaContext.isProduction, so a release build on a non-production stage still logs.
        return new BundleConfig
                .Builder()
                .setContext(this)
                .setDefaultScheme("shuguopai")
                .setDebug(BuildConfig.DEBUG)
                .setLogEnabled(!SaContext.isProduction())
                .setStrict(BuildConfig.DEBUG)
                .build();
    }

    @Override
    @NonNull
    public SaConfig getSaConfig() {
        // The stage is resolved from BuildConfig.STAGE through getInitStage. The channel is read
        // from the APK's Walle channel block and falls back to "meituan" when that read comes back
        // empty.
        return new SaConfig()
                .setContext(this)
                .setStage(getInitStage(BuildConfig.STAGE))
                .setMode(2)
                .setScheme("shuguopai")
                .setAppIdMt(BuildConfig.SCREEN_SIZE)
                .setAppIdDp(BuildConfig.REVISION)
                .setAppName(BuildConfig.PLATFORM_NAME)
                .setStrict(BuildConfig.DEBUG)
                .setBuildType(BuildConfig.BUILD_TYPE)
                .setFlavor(BuildConfig.AUTH_SOURCE)
                .setChannel(StringUtils.getOrDefaultIfEmpty(WalleChannelReader.getChannel(this, ""), "meituan"))
                .setVersionName(BuildConfig.VERSION_NAME)
                .setVersionCode(BuildConfig.VERSION_CODE)
                .putExtra("authId", BuildConfig.AUTH_ID)
                .putExtra("buildNum", BuildConfig.BUILD_NUM)
                .putExtra("cnAppName", getString(R.string.app_name_compat))
                .putExtra("applicationId", BuildConfig.APPLICATION_ID)
                .putExtra("storageDBName", "reco.db")
                .putExtra("showStorage", "0")
                .putExtra("storageDBPassword", "YOUR_STORAGE_DB_PASSWORD");
    }
}
