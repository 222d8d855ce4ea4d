/*
 * Bundle activator for keep-alive: it registers KeepAliveServiceImpl as KeepAliveService, adds a
 * KeepAliveInitTask to Aurora, and destroys that task when the bundle stops.
 */
package com.sankuai.saas.foundation.keepalive;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.keepalive.inittask.KeepAliveInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class KeepAliveActivator extends BundleActivator {

    private KeepAliveInitTask initTask;

    @Override
    protected void onStop() {
        // initTask is still null if onStop runs before registerInitTask, so the guard prevents a
        // NullPointerException.
        if (initTask != null) {
            initTask.destroy();
        }
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        initTask = new KeepAliveInitTask(KeepAliveService.KEEP_ALIVE_INIT_TASK);
        aurora.addTask(initTask, -1);
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(KeepAliveService.class, new KeepAliveServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(KeepAliveService.class);
    }
}
