/*
 * Runs as an Aurora UI startup task. It first initialises PrivacyProxy with an app key, the
 * application icon and a UUID. It then registers lifecycle callbacks that pass app foreground and
 * background switches on to LifeCycleMonitor, and finally initialises device info from the
 * application context. isAnchors returns true, so the Aurora scheduler treats this task as an
 * anchor.
 */
package com.sankuai.saas.foundation.appevent.inittask;

import android.app.Application;

import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.privacy.impl.LifeCycleMonitor;
import com.meituan.android.privacy.impl.PrivacyProxy;
import com.meituan.android.privacy.interfaces.PrivacyConfig;
import com.sankuai.saas.common.util.SaContext;

/// 隐私初始化 Task
public class PrivacyInitTask extends AuroraUITask {

    @Override
    public void execute(final Application application) {
        PrivacyProxy.init(application, new PrivacyConfig() {
            @Override
            public String app() {
                // The same literal as PrivacyPermission.PRIVACY_APP_KEY; keep the two equal if
                // either changes.
                return "YOUR_PRIVACY_APP_KEY";
            }

            @Override
            public int getAppLogo() {
                // Uses the application icon resource id from the manifest as the logo.
                return application.getApplicationInfo().icon;
            }

            @Override
            public String uuid() {
                return SaContext.getUuidAndReportIfEmpty();
            }
        });
        // Registered after PrivacyProxy.init, so switch events reach LifeCycleMonitor only once
        // the proxy is configured.
        application.registerActivityLifecycleCallbacks(new ActivitySwitchCallbacks() {

            @Override
            public void onBackground() {
                LifeCycleMonitor.onAppBackground();
            }

            @Override
            public void onForeground() {
                LifeCycleMonitor.onAppForeground();
            }
        });
        AppUtil.initDeviceInfo(application.getApplicationContext());
    }

    /**
     * The string goes unchanged to the AuroraUITask constructor.
     */
    public PrivacyInitTask(String s) {
        super(s);
    }

    @Override
    public boolean isAnchors() {
        return true;
    }
}
