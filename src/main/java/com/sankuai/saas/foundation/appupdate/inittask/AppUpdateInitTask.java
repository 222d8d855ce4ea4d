/*
 * Configures the update SDKs during startup. On beta builds only, it sets UpdateManagerV2's sDebug
 * from the weak config key appupdate_debug_use_beta_eva, with false as the default; on other
 * builds sDebug is left as it was. UpgradeManager's debug flag is then set to whether the build is
 * beta. Last, the update manager gets check type 1 and a report type formatted from a string
 * resource with the app key.
 */
package com.sankuai.saas.foundation.appupdate.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.upgrade.UpgradeManager;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appupdate.hpxtrick.HPXTrick;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class AppUpdateInitTask extends AuroraUITask {

    public AppUpdateInitTask(String name) {
        super(name);
    }

    public AppUpdateInitTask(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void execute(Application context) {
        if (SaContext.isBeta()) {
            HPXTrick.setDebug(BundlePlatform.getService(WeaklyConfigService.class).getBoolean("appupdate_debug_use_beta_eva", false));
        }
        UpgradeManager.getInstance().setDebug(SaContext.isBeta());
        UpdateManagerV2.getInstance(SaContext.getContext())
                .setCheckType(1)
                .setReportType(SaContext.getContext().getString(R.string.saas_foundation_appupdate_report_type, SaContext.getAppKey()));
    }

}
