/*
 * Bundle lifecycle hooks for MRN. One MRNServiceImpl instance is published under MRNService, later
 * removed, and has its registered React packages emptied on stop. An init task named by
 * MRNService.MRN_INI_TASK is also added to Aurora.
 */
package com.sankuai.saas.foundation.mrn;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class MRNActivator extends BundleActivator {

    private MRNServiceImpl mrnService = new MRNServiceImpl();

    @Override
    protected void onStop() {
        mrnService.clear();
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(MRNService.class, mrnService);
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new MRNInitTask(MRNService.MRN_INI_TASK), -1);
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(MRNService.class);
    }
}
