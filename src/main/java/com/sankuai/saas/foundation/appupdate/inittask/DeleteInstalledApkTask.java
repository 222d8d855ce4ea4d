/*
 * Runs as an asynchronous startup task that passes the app's effective version code to the update
 * manager's deleteInstalledApk. It uses the global SaContext context, not the Application
 * argument.
 */
package com.sankuai.saas.foundation.appupdate.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.sankuai.saas.common.util.SaContext;

public class DeleteInstalledApkTask extends AuroraAsyncTask {
    public DeleteInstalledApkTask(String name) {
        super(name);
    }

    public DeleteInstalledApkTask(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void execute(Application context) {
        UpdateManagerV2.getInstance(SaContext.getContext())
                .deleteInstalledApk(SaContext.getEffectiveVersionCode());
    }
}
