/*
 * Plugs the config module into the bundle platform. It registers and removes the HornService
 * implementation and queues the init task with Aurora. In the main process only, it ties
 * MsgReceiver registration to the bundle's start and stop.
 */
package com.sankuai.saas.foundation.horn;

import androidx.annotation.Keep;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.horn.component.MsgReceiver;
import com.sankuai.saas.foundation.horn.inittask.HornInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.CommonUtils;

/**
 * Horn-基本配置服务框架
 */
@Keep
public final class HornActivator extends BundleActivator {

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(HornService.class, new HornServiceImpl());
    }

    @Override
    public int priority() {
        return 40;
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new HornInitTask(HornService.HORN_INIT_TASK_NAME), -1);
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(HornService.class);
    }

    @Override
    protected void onStart() {
        // This uses the same process check as onStop, so unregister runs only in a process where
        // register ran.
        if (CommonUtils.isMainProcess()) {
            MsgReceiver.getInstance().register();
        }
    }

    @Override
    protected void onStop() {
        if (CommonUtils.isMainProcess()) {
            MsgReceiver.getInstance().unregister();
        }
    }
}
