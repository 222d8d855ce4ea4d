package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNFeatureConfigManager;

/**
 * Timeouts of the dynamic init props: how long a page waits for its props, and how long the MSI
 * calls behind them may take together. Registered under mrn_init_props_config_android.
 */
public class MRNInitPropsHornConfig {
    public static final String HORN_CONFIG_NAME = "mrn_init_props_config_android";
    private static final String KEY_TIMEOUT = "initPropsTimeout";
    private static final String KEY_MSI_API_TIMEOUT = "msiApiTimeout";
    public static MRNInitPropsHornConfig INSTANCE = new MRNInitPropsHornConfig();

    private MRNInitPropsHornConfig() {
        MRNFeatureConfigManager.registerConfig(KEY_TIMEOUT, int.class, 3000, HORN_CONFIG_NAME, "等待动态初始参数的超时(ms)");
        MRNFeatureConfigManager.registerConfig(KEY_MSI_API_TIMEOUT, int.class, 3000, HORN_CONFIG_NAME, "动态参数MSI调用的超时(ms)");
    }

    public int getTimeout() {
        return (int) MRNFeatureConfigManager.instance.get(KEY_TIMEOUT);
    }

    public int getMsiApiTimeout() {
        return (int) MRNFeatureConfigManager.instance.get(KEY_MSI_API_TIMEOUT);
    }
}
