/*
 * Runs the shared startup setup as a UI-thread task. execute configures immersive display, the
 * badge engine, the MSI API portal, the two dynamic loaders, the background floating window and
 * SNTP time sync, in that order. Every component takes its debug switch from SaContext.isBeta().
 * The identity callbacks take the app id from the version code, the UUID from SaContext and the
 * user id from the AccountService registered on BundlePlatform, and they report an empty channel.
 */
package com.sankuai.saas.foundation.boot.inittask;

import android.app.Application;
import android.content.Context;

import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.common.badge.BadgeEngine;
import com.meituan.android.common.badge.Strategy;
import com.meituan.android.loader.impl.DynLoaderInit;
import com.meituan.android.loader.impl.DynParamsProvider;
import com.meituan.android.msi.knb.event.KNBEventAdapter;
import com.meituan.android.time.SntpClock;
import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.LoaderEnvironment;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.provider.MsiProvider;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.boot.app.AppBadgeProducer;
import com.sankuai.saas.foundation.mrn.floating.BackgroundFloatingManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.yunxian.immerse.manager.ImmerseGlobalConfig;

public class CommonAppInitTask extends AuroraUITask {
    @Override
    public void execute(Application application) {
        // Uses SaContext.getContext() rather than the application argument. initBadge and initMSI
        // cast that same context to Application, so it must be the Application instance or the
        // cast throws ClassCastException.
        ImmerseGlobalConfig.init(SaContext.getContext());

        initBadge();
        initMSI();
        initDyloader();
        // 初始化浮窗
        BackgroundFloatingManager.getInstance(SaContext.getContext()).init();
        //时间同步
        SntpClock.syncTime(SaContext.getContext());

    }

    private void initBadge() {
        final Strategy strategy = new Strategy.Builder()
                .setDebug(SaContext.isBeta())
                .build();
        BadgeEngine.init((Application) SaContext.getContext(), new AppBadgeProducer(), strategy);
    }

    private void initMSI() {
        // Each getter reads SaContext or AccountService when it is called. Values such as the user
        // id therefore reflect the account at the moment of the query, not a snapshot taken during
        // startup.
        ApiPortalGlobalEnv.init((Application) SaContext.getContext(), new MsiProvider() {
            @Override
            public String getAppID() {
                // The app id is the numeric version code as text; for example, version code 512
                // gives "512".
                return String.valueOf(SaContext.getVersionCode());
            }

            @Override
            public String getChannel() {
                return "";
            }

            @Override
            public String getAppCode() {
                return "";
            }

            @Override
            public String getUUID() {
                return SaContext.getUuidAndReportIfEmpty();
            }

            @Override
            public String getUserId() {
                return String.valueOf(BundlePlatform.getService(AccountService.class).getUserId());
            }

            @Override
            public boolean isDebugMode() {
                return SaContext.isBeta();
            }
        });
        // The portal-wide debug switch is set apart from the provider's isDebugMode, but both come
        // from the same beta flag.
        ApiPortalGlobalEnv.setDebug(SaContext.isBeta());
        KNBEventAdapter.getInstance().register();
    }

    private static void initDyloader() {
        // The loader debug flag follows the beta build, and the LoaderEnvironment below reports
        // enableDebug from the same beta flag.
        DynLoaderInit.setDebug(SaContext.isBeta());
        DDLoaderManager.init(SaContext.getContext(), new LoaderEnvironment() {
            @Override
            protected int getMobileAppId() {
                return SaContext.getVersionCode();
            }

            @Override
            protected String getUserId() {
                return String.valueOf(BundlePlatform.getService(AccountService.class).getUserId());
            }

            @Override
            protected String getUuid() {
                return SaContext.getUuidAndReportIfEmpty();
            }

            @Override
            protected String getChannel() {
                return "";
            }

            @Override
            public boolean enableDebug() {
                return SaContext.isBeta();
            }
        });
        // DynLoaderInit gets its parameter provider here and start is called last, so setDebug,
        // init and start run in that order.
        DynLoaderInit.init(SaContext.getContext(), new DynParamsProvider() {
            @Override
            public long getUserID(Context context) {
                final AccountService accountService = BundlePlatform.getService(AccountService.class);
                // Returns 0 when getService yields no AccountService; otherwise the user id comes
                // from the registered service.
                return accountService == null ? 0 : BundlePlatform.getService(AccountService.class).getUserId();
            }

            @Override
            public String getChannel(Context context) {
                return "";
            }

            @Override
            public String getUUID(Context context) {
                return SaContext.getUuidAndReportIfEmpty();
            }

            @Override
            public String getVersionName(Context context) {
                // Reports the effective version name, while the LoaderEnvironment above identifies
                // the app by version code.
                return SaContext.getEffectiveVersionName();
            }
        });
        // Called only after setDebug and init above have given the loader its debug flag and
        // parameter provider.
        DynLoaderInit.start();
    }

    /**
     * The task name is passed unchanged to the AuroraUITask base.
     */
    public CommonAppInitTask(String taskName) {
        super(taskName);
    }
}
