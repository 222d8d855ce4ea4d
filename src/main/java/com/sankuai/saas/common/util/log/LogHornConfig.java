/*
 * Reads the boolean scannerNeedDetailLog from the empower_native_config group through HornService,
 * defaulting to false when it is not set.
 */
package com.sankuai.saas.common.util.log;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class LogHornConfig {

    public static boolean isScannerDetailLogEnabled() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        return hornService.getBoolean(
                "empower_native_config", "scannerNeedDetailLog", false);
    }
}
