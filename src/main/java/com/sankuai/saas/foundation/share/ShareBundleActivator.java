/*
 * Bundle lifecycle hook. On registration it publishes a new ShareServiceImpl to BundlePlatform
 * under the ShareService interface, and on unregistration it removes that entry.
 */
package com.sankuai.saas.foundation.share;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class ShareBundleActivator extends BundleActivator {
    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(ShareService.class, new ShareServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(ShareService.class);
    }
}
