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

/**
 * Application entry point. It hands CommonApplication the bundle and SaConfig settings, built from
 * the BuildConfig constants of this flavor.
 */
public final class Application extends CommonApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call comes first, so the base context is attached before base is passed
        // on to EpassportContextSingleton.
        super.attachBaseContext(base);
        EpassportContextSingleton.a(base);
    }

    @Override
    @NonNull
    public BundleConfig getBundleConfig() {
        // The debug-dependent settings read BuildConfig.DEBUG, which is false in the release
        // BuildConfig.
        return new BundleConfig
                .Builder()
                .h(this)
                .j("shuguopai")
                .i(BuildConfig.DEBUG)
                .k(!SaContext.z())
                .g(BuildConfig.DEBUG)
                .f();
    }

    @Override
    @NonNull
    public SaConfig getSaConfig() {
        // The "shuguopai" literal must stay equal to the one in getBundleConfig and to
        // BuildConfig.PRODUCT_NAME.
        return new SaConfig()
                .h(this)
                .j(getInitStage(BuildConfig.STAGE))
                .k(2)
                .l("shuguopai")
                .d(BuildConfig.SCREEN_SIZE)
                .c(BuildConfig.REVISION)
                .e(BuildConfig.PLATFORM_NAME)
                .m(BuildConfig.DEBUG)
                .f(BuildConfig.BUILD_TYPE)
                .i(BuildConfig.AUTH_SOURCE)
                .g(StringUtils.b(WalleChannelReader.getChannel(this, ""), "meituan"))
                .o(BuildConfig.VERSION_NAME)
                .n(BuildConfig.VERSION_CODE)
                .a("authId", BuildConfig.AUTH_ID)
                .a("buildNum", BuildConfig.BUILD_NUM)
                .a("cnAppName", getString(R.string.app_name_compat))
                .a("applicationId", BuildConfig.APPLICATION_ID)
                .a("storageDBName", "reco.db")
                .a("showStorage", "0")
                .a("storageDBPassword", "YOUR_STORAGE_DB_PASSWORD");
    }
}
