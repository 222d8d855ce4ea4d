/*
 * Registers one switch, enableAutoPVPD, under its own horn config when the eager singleton is
 * built. Its default is true, so containers report by themselves unless horn says otherwise. Horn
 * optimization clears the options' enabled flag here too.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

/**
 * Switches of the pages' index reports: whether a container reports its page views and durations
 * by itself.
 */
public class MRNIndexReportConfig {

    private static final String HORN_CONFIG_NAME = "mrn_index_report_config_android";
    private static final String KEY_ENABLE_AUTO_PVPD = "enableAutoPVPD";
    private static final MRNIndexReportConfig INSTANCE = new MRNIndexReportConfig();

    private MRNIndexReportConfig() {
        ConfigOptions options = ConfigManager.createOptions();
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            options.enabled = false;
        }
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_ENABLE_AUTO_PVPD, boolean.class, true,
                HORN_CONFIG_NAME, "容器是否自动上报PV/PD", options);
    }

    public static MRNIndexReportConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the manager on every call instead of caching, so a value the manager changes is seen by
     * the next caller.
     */
    public boolean isAutoPVPDEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_AUTO_PVPD);
    }
}
