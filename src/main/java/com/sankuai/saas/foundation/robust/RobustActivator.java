/*
 * Plugs the Robust patch feature into the bundle framework. On registration it publishes a
 * RobustServiceImpl under the RobustService interface and queues a RobustInitTask with Aurora, and
 * on unregistration it removes the service again. Registration and removal use the same interface
 * class as the key, so the two must stay paired.
 */
package com.sankuai.saas.foundation.robust;

import com.meituan.android.aurora.Aurora;
import com.meituan.robust.assistant.report.Robust;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.robust.inittask.RobustInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

import org.greenrobot.eventbus.EventBus;

public final class RobustActivator extends BundleActivator {

    private final EventBus eventBus;

    public RobustActivator() {
        this.eventBus = EventBus.getDefault();
    }

    private void preLaunchRobust() {
        try {
            Robust.retry(SaContext.getContext());
        } catch (Exception e) {
            // A failed retry is only logged at debug level, so the caller carries on normally.
            SaLogger.debugWithThrowable(Constants.LOG_SCENE, "preload robust fail", e);
        }
    }


    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(RobustService.class, new RobustServiceImpl());
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new RobustInitTask(RobustService.ROBUST_INIT_TASK), -1);
    }


    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(RobustService.class);
    }
}
