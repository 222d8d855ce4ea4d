package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNFeatureConfigManager;

/**
 * The master switch of bundle pre-download, the "enable" field of the pre-download horn config;
 * on unless horn turns it off. Registered when INSTANCE is created.
 */
public class MRNPreDownloadHornConfig {

    private static final String HORN_CONFIG_NAME = "mrn_preDownload_config_android";
    private static final String KEY_ENABLE = "MRNPreDownload.enable";

    public static final MRNPreDownloadHornConfig INSTANCE = new MRNPreDownloadHornConfig();

    private MRNPreDownloadHornConfig() {
        MRNFeatureConfigManager.registerConfig(KEY_ENABLE, boolean.class, true, HORN_CONFIG_NAME, "是否开启预下载");
    }

    public boolean isEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(KEY_ENABLE);
    }
}
