package com.meituan.android.mrn.config.horn;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;

import java.util.Collections;
import java.util.List;

/**
 * Which of MRN's monitor reports are switched off, by report tag, under mrn_report_config_android.
 * Every report is on unless the list names it.
 */
public class MRNReportHornConfig {
    private static final String HORN_CONFIG_NAME = "mrn_report_config_android";
    private static final String KEY_DISABLED_REPORTS = "disabledReports";
    public static MRNReportHornConfig INSTANCE = new MRNReportHornConfig();

    private MRNReportHornConfig() {
        MRNFeatureConfigManager.registerConfig(KEY_DISABLED_REPORTS, new TypeToken<List<String>>() {
        }.getType(), Collections.emptyList(), HORN_CONFIG_NAME, "关闭上报的tag列表");
    }

    @SuppressWarnings("unchecked")
    public boolean isReportEnabled(String tag) {
        List<String> disabled = (List<String>) MRNFeatureConfigManager.instance.get(KEY_DISABLED_REPORTS);
        return disabled == null || !disabled.contains(tag);
    }
}
