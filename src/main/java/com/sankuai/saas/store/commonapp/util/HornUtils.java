/*
 * Reads two boolean switches from the empower_native_config group of HornService, passing false as
 * the default for each key.
 */
package com.sankuai.saas.store.commonapp.util;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class HornUtils {

    public static boolean isForceMrnHomepageNew() {
        return BundlePlatform.getService(HornService.class).getBoolean("empower_native_config", "force_mrn_homepage_new", false);
    }

    public static boolean isRemoteGrayReleaseEnabled() {
        return BundlePlatform.getService(HornService.class).getBoolean("empower_native_config", "enableRemoteGrayReleaseKey", false);
    }

}
