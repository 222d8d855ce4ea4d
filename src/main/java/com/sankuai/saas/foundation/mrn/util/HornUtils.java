/*
 * Reads gray-release switches. One is a boolean from the empower_native_config HornService space
 * that falls back to false when the key is absent. The other is a lite-set gray-flow check passed
 * straight through to GrayFlowStrategyFactory.
 */
package com.sankuai.saas.foundation.mrn.util;

import com.sankuai.saas.foundation.boot.gray.GrayFlowStrategyFactory;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class HornUtils {

    private static final String HORN_SPACE_GRAY = "qnh_gray_config";
    private static final String KEY_MRN_GRAY_FLOW_ENABLE_LITESET = "mrnGrayFlowEnableLiteset";

    public static boolean isEnableStrategy() {
        final String configSpace = "empower_native_config";
        // With the false default, the remote strategy stays off unless the config space turns it
        // on.
        return BundlePlatform
                .getService(HornService.class)
                .getBoolean(configSpace, "enableRemoteGrayReleaseKey", false);
    }

    /**
     * 已废弃，请使用 {@link GrayFlowStrategyFactory#isLitesetGrayFlowEnabled()}.
     */
    @Deprecated
    public static boolean isLitesetGrayFlowEnabled() {
        return GrayFlowStrategyFactory.isLitesetGrayFlowEnabled();
    }
}
