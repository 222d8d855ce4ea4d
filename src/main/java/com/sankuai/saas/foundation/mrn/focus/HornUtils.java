package com.sankuai.saas.foundation.mrn.focus;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

/**
 * Horn switches of the MRN key-focus navigation.
 */
public class HornUtils {

    private static final String CONFIG_SPACE = "empower_native_config";
    private static final String KEY_ENABLE_KEYBOARD = "enableKeyboard";

    /**
     * Whether key (D-pad / keyboard) focus navigation is on in MRN pages; off unless Horn turns it on.
     */
    public static boolean isEnableKeyboard() {
        return BundlePlatform
                .getService(HornService.class)
                .getBoolean(CONFIG_SPACE, KEY_ENABLE_KEYBOARD, false);
    }
}
