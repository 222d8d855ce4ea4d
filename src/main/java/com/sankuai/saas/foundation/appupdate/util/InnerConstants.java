/*
 * Holds internal string key constants for the app update module.
 */
package com.sankuai.saas.foundation.appupdate.util;

public class InnerConstants {

    /**
     * 调试开关：使用beta环境
     */
    public static final String KEY_USE_BETA_EVA = "appupdate_debug_use_beta_eva";
}
