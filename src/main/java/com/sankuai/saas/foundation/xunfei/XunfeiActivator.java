/*
 * Bundle lifecycle hook for the voice feature. On registration it publishes a new
 * XunfeiServiceImpl as XunfeiService, and on unregistration it removes that service. On stop it
 * deinitializes IATManager and then AIUIManager, the same pair and order as
 * XunfeiServiceImpl.destroy.
 */
package com.sankuai.saas.foundation.xunfei;

import com.sankuai.saas.foundation.xunfei.Internal.AIUIManager;
import com.sankuai.saas.foundation.xunfei.Internal.IATManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

/**
 * 讯飞能力链接器
 */
public final class XunfeiActivator extends BundleActivator {

    @Override
    protected void onStop() {
        IATManager.getInstance().deinit();
        AIUIManager.getInstance().deinit();
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(XunfeiService.class, new XunfeiServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(XunfeiService.class);
    }
}
