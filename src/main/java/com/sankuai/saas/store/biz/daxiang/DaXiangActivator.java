/*
 * Bundle lifecycle hooks for the daxiang module. They register the DaXiangService implementation,
 * schedule an init task that receives it, destroy the task on stop and remove the service on
 * unregister.
 */
package com.sankuai.saas.store.biz.daxiang;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.store.biz.daxiang.inittask.DaXiangInitTask;
import com.sankuai.saas.store.biz.daxiang.services.DaXiangServiceImpl;

public class DaXiangActivator extends BundleActivator {

    private DaXiangInitTask initTask;
    private DaXiangServiceImpl serviceImpl;

    @Override
    protected void onStop() {
        if (initTask != null) {
            initTask.destroy();
        }
    }

    @Override
    protected void registerBundleService() {
        serviceImpl = new DaXiangServiceImpl();
        BundlePlatform.registerService(DaXiangService.class, serviceImpl);
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        // Reads serviceImpl, so registerBundleService must run first or the task receives null.
        initTask = new DaXiangInitTask("DX_INIT_TASK", serviceImpl);
        Aurora.getInstance().addTask(initTask, -1);
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(DaXiangService.class);
    }
}
