/*
 * Gives the BundleActivator base class the name of the foundation bundle's config file.
 */
package com.sankuai.saas.foundation;

import com.sankuai.saas.framework.bundle.BundleActivator;

/**
 *  基础库
 */
public class FoundationActivator extends BundleActivator {
    @Override
    protected String bundleFileName() {
        return "bundle_foundation_config.json";
    }
}
