/*
 * Bundle hook that registers a PollingServiceImpl as the PollingService on service registration
 * and removes it on unregistration. It adds no Aurora init task.
 */
package com.sankuai.saas.foundation.polling;

import androidx.annotation.Keep;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

@Keep
public final class PollingActivator extends BundleActivator {
    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(PollingService.class, new PollingServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(PollingService.class);
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
    }
}
