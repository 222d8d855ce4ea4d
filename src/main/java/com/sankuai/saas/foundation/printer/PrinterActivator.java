/*
 * Registers a PrinterServiceImpl as the PrinterService on bundle service registration and removes
 * it on unregistration.
 */
package com.sankuai.saas.foundation.printer;

import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class PrinterActivator extends BundleActivator {

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(PrinterService.class, new PrinterServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(PrinterService.class);
    }

}
