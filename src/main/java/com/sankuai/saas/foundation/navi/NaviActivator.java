/*
 * Bundle lifecycle hook that registers a NaviServiceImpl as the NaviService on registration and
 * removes the service on unregistration.
 */
package com.sankuai.saas.foundation.navi;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class NaviActivator extends BundleActivator {

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(NaviService.class, new NaviServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(NaviService.class);
    }
}
