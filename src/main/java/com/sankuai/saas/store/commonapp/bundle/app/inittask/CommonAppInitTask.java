/*
 * Runs app-level setup as a UI task: execute configures the immerse global config, the badge
 * engine and the API portal environment, then starts an SNTP time sync, all from the context held
 * by SaContext rather than the passed Application. The MsiProvider registered with the API portal
 * reads app id, debug flag, uuid and user id on each call, so later calls see the current account.
 */
package com.sankuai.saas.store.commonapp.bundle.app.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.common.badge.BadgeEngine;
import com.meituan.android.common.badge.Strategy;
import com.meituan.android.time.SntpClock;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.provider.MsiProvider;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.commonapp.bundle.app.AppBadgeProducer;
import com.yunxian.immerse.manager.ImmerseGlobalConfig;

public class CommonAppInitTask extends AuroraUITask {

    public CommonAppInitTask(String id) {
        super(id);
    }

    @Override
    public void execute(Application application) {
        ImmerseGlobalConfig.a(SaContext.getContext());
        initBadgeEngine();
        initApiPortal();
        SntpClock.syncTime(SaContext.getContext());
    }

    private void initBadgeEngine() {
        Strategy strategy = new Strategy.Builder()
                .a(SaContext.isDebugMode())
                .a();
        // Casts SaContext's context to Application; this throws ClassCastException if that context
        // is not an Application instance.
        BadgeEngine.a((Application) SaContext.getContext(), new AppBadgeProducer(), strategy);
    }

    private void initApiPortal() {
        final Application application = (Application) SaContext.getContext();
        ApiPortalGlobalEnv.a(application, new MsiProvider() {
            @Override
            public String a() {
                return String.valueOf(SaContext.getAppId());
            }

            @Override
            public boolean f() {
                return SaContext.isDebugMode();
            }

            @Override
            public String b() {
                return SaContext.getUuid();
            }

            @Override
            public String c() {
                return "";
            }

            @Override
            public String d() {
                return "";
            }

            @Override
            public String e() {
                // Looks up AccountService on every call and stringifies its user id, so the value
                // follows logins and logouts after startup.
                return String.valueOf(BundlePlatform.getService(AccountService.class).getUserId());
            }
        });
    }
}
