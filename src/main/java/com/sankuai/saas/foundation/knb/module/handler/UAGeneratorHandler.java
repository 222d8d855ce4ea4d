/*
 * Supplies the web user agent from the HornService knb_ua setting, passing DEFAULT_UA as the
 * fallback; the request URL is not used.
 */
package com.sankuai.saas.foundation.knb.module.handler;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.knb.handler.IKnbUAGeneratorHandler;
import com.sankuai.saas.framework.BundlePlatform;

public class UAGeneratorHandler implements IKnbUAGeneratorHandler {
    private static final String DEFAULT_UA = "MQQBrowser/8.1";

    @Override
    @Nullable
    public String generatorUA(@Nullable String requestUrl) {
        return BundlePlatform.getService(HornService.class).getString("knb_ua", DEFAULT_UA);
    }
}
