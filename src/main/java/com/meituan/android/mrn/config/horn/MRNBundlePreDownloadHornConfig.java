/*
 * Registers one Horn-backed boolean switch, should_pre_download_block, with default true under the
 * mrn_pre_download_config_android key, and exposes its current value. Registration runs once, in
 * the private constructor, when the eager singleton is built. Reading the switch through that
 * instance therefore always comes after registration.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;

public class MRNBundlePreDownloadHornConfig {
    private static final String hornKey = "mrn_pre_download_config_android";

    private static final String shouldPreDownloadBlockKey = "should_pre_download_block";

    public static MRNBundlePreDownloadHornConfig instance = new MRNBundlePreDownloadHornConfig();

    private MRNBundlePreDownloadHornConfig() {
        registerConfig(shouldPreDownloadBlockKey, boolean.class, true, "是否开启拦截预下载");
    }

    /**
     * Picks between two registration paths using the common Horn optimize flag; only the optimized
     * path attaches options.
     */
    private void registerConfig(String key, Type type, Object defaultValue,
                                String description) {
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            MRNFeatureConfigManager.registerConfigWithOptions(key, type, defaultValue, hornKey,
                    description, createConfigOptions());
        } else {
            MRNFeatureConfigManager.registerConfig(key, type, defaultValue, hornKey, description);
        }
    }

    /**
     * Options come from ConfigManager, with enabled switched off before they are passed to
     * registration.
     */
    private ConfigOptions createConfigOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        options.enabled = false;
        return options;
    }

    public boolean shouldPreDownloadBlock() {
        return (boolean)MRNFeatureConfigManager.instance.getValue(shouldPreDownloadBlockKey);
    }
}
