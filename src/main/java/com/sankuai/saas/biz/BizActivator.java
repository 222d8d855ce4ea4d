/*
 * Activates the biz bundle, pointing the base activator at bundle_biz_config.json as its config
 * file.
 */
package com.sankuai.saas.biz;

import com.sankuai.saas.framework.bundle.BundleActivator;

public class BizActivator extends BundleActivator {
    @Override
    protected String bundleFileName() {
        return "bundle_biz_config.json";
    }
}
