/*
 * Bundle lifecycle hooks: registering puts a new TTSServiceImpl under TTSService in
 * BundlePlatform, and unregistering removes that service again.
 */
package com.sankuai.saas.foundation.tts;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class TTSBundleActivator extends BundleActivator {
    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(TTSService.class, new TTSServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(TTSService.class);
    }
}
