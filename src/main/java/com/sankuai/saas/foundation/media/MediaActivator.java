/*
 * Bundle lifecycle hook: on registration it creates one ImageServiceImpl and one MediaServiceImpl
 * and publishes each under its interface; on unregistration it removes both entries by interface.
 */
package com.sankuai.saas.foundation.media;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class MediaActivator extends BundleActivator {

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(ImageService.class, new ImageServiceImpl());
        BundlePlatform.registerService(MediaService.class, new MediaServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(ImageService.class);
        BundlePlatform.removeService(MediaService.class);
    }
}
