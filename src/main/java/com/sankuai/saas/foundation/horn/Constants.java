/*
 * Shared constants and switches for the config module: the log scene, the key for the beta switch,
 * the namespaces registered with Horn, and a hook handler that can be replaced.
 */
package com.sankuai.saas.foundation.horn;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.horn.compat.IHornHookHandler;

public class Constants {

    public static final String LOG_SCENE = "horn";
    public static final String HORN_DEBUG_KEY = "horn_debug_use_beta";
    /**
     * Index 0 is the space that the single-key getters in HornServiceImpl read from.
     */
    public static final String[] bizTypes = {
            "shuguopai_android_config", "empower_native_config", "logan",
            "sapiConfig", "empower_andriod_launch_protect_config", "empower_offline_config",
            "empower_scanner_config", "qnh_gray_config"
    };

    /**
     * When this is null, HornManager registers each namespace with null query parameters.
     */
    @Nullable
    public static IHornHookHandler HOOK_HANDLER = new HornHookHandler();
    public static boolean SUBSCRIBE_UUID = true;
    public static boolean SUBSCRIBE_LOGIN = true;

    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }
}
