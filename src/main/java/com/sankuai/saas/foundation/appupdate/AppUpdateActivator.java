/*
 * Plugs the app update feature into the bundle lifecycle. It queues three startup tasks with
 * Aurora: update init, removal of cached install packages, and MTGuard init. It registers the
 * shared MsgReceiver while the bundle runs and publishes AppUpdateServiceImpl as the
 * AppUpdateService.
 */
package com.sankuai.saas.foundation.appupdate;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.appupdate.component.MsgReceiver;
import com.sankuai.saas.foundation.appupdate.inittask.AppUpdateInitTask;
import com.sankuai.saas.foundation.appupdate.inittask.DeleteInstalledApkTask;
import com.sankuai.saas.foundation.appupdate.inittask.MTGuardInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class AppUpdateActivator extends BundleActivator {

    @Override
    protected void registerInitTask(Aurora aurora) {
        // app update 初始化
        aurora.addTask(new AppUpdateInitTask(AppUpdateService.INIT_TASK_NAME), -1);
        // 删除 app update 缓存的安装包
        aurora.addTask(new DeleteInstalledApkTask(AppUpdateService.DELETE_APK_TASK_NAME), 2);
        // MTGuard 初始化
        aurora.addTask(new MTGuardInitTask("MT_GUARD_INIT_TASK"), -1);
    }

    @Override
    protected void onStart() {
        // onStop unregisters the same singleton, so every start must be paired with a stop.
        MsgReceiver.getInstance().register();
    }

    @Override
    protected void onStop() {
        MsgReceiver.getInstance().unregister();
    }

    @Override
    protected void registerBundleService() {
        // Callers get the implementation only through BundlePlatform; unRegisterBundleService
        // removes it again.
        BundlePlatform.registerService(AppUpdateService.class, new AppUpdateServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(AppUpdateService.class);
    }
}
