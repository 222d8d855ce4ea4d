package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNFeatureConfigManager;

/**
 * The bundle management switches under mrn_bundle_manage_android, registered once when INSTANCE is
 * created: whether the pike update push falls back to its rollback path, and whether several
 * installed versions of one bundle are reported.
 */
public class MRNBundleManageHornConfig {
    private static final String HORN_CONFIG_NAME = "mrn_bundle_manage_android";
    private static final String KEY_PIKE_ROLLBACK = "pikeRollback";
    private static final String KEY_ENABLE_MULTI_BUNDLE_REPORT = "enableMultiBundleReport";
    public static MRNBundleManageHornConfig INSTANCE = new MRNBundleManageHornConfig();

    private MRNBundleManageHornConfig() {
        MRNFeatureConfigManager.registerConfig(KEY_PIKE_ROLLBACK, boolean.class, false, HORN_CONFIG_NAME, "Pike推送回滚");
        MRNFeatureConfigManager.registerConfig(KEY_ENABLE_MULTI_BUNDLE_REPORT, boolean.class, true, HORN_CONFIG_NAME, "允许MRN多版本包上报");
    }

    public boolean isPikeRollback() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_PIKE_ROLLBACK);
    }

    public boolean isMultiBundleReportEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_MULTI_BUNDLE_REPORT);
    }
}
