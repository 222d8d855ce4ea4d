/*
 * Registers one ScanCodeServiceImpl and one UsbScanCodeServiceImpl with BundlePlatform under their
 * interface classes when the bundle's services are registered, and removes both by the same keys
 * when they are unregistered.
 */
package com.sankuai.saas.foundation.scancode;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class ScanCodeActivator extends BundleActivator {

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(ScanCodeService.class, new ScanCodeServiceImpl());
        BundlePlatform.registerService(UsbScanCodeService.class, new UsbScanCodeServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(ScanCodeService.class);
        BundlePlatform.removeService(UsbScanCodeService.class);
    }
}
