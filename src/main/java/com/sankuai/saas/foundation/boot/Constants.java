/*
 * Holds boot-time constants: default home and login routes, the gray app id and type, update-check
 * and download endpoints, and launch route names. It also names the safe-mode config key and the
 * defend save file.
 */
package com.sankuai.saas.foundation.boot;

public final class Constants {

    /**
     * 默认首页及普适配置
     */
    public static final String DEFAULT_HOME_PAGE_URL = "shuguopai://mrn?mrn_biz=supermarket&mrn_entry=shuguopai-home" +
            "-mrn&mrn_component=shuguopai-home";
    public static final String DEFAULT_HOME_PAGE_ID = "rn_supermarket_shuguopai-home-mrn_shuguopai-home";

    public static final String DEFAULT_LAUNCH_PAGE_URL = "shuguopai://mrn?mrn_biz=supermarket&mrn_entry" +
            "=shuguopaiAccount&mrn_component=login&__adjustStack=true&startUp=true";

    public static final String SCENE = "boot";
    public static final int GRAY_APP_TYPE = 7;
    public static final String GRAY_APP_ID = "5";
    public static final String CHECK_UPDATE_URL = "https://app-updates.example/shopsoap/app/v1/checkUpdate";
    public static final String DOWNLOAD_URL = "https://app-updates.example/appdownload/index?app_id=5";
    /**
     * LAUNCH_INTERNAL, LAUNCH_DEFAULT and LAUNCH_OUTSIDE are mutable statics that start with the
     * same route and can be reassigned at runtime.
     */
    public static String LAUNCH_INTERNAL = "main/page";
    public static String LAUNCH_DEFAULT = "main/page";
    public static String LAUNCH_OUTSIDE = "main/page";
    public static final String SAFE_MODE_HORN_KEY = "empower_andriod_launch_protect_config";

    /**
     * CommonApplication.attachBaseContext reads this file through DefendUtils to decide whether
     * the agreement counts as accepted.
     */
    public static final String SAAS_DEFEND_SAVE_FILE = "saas_safe_mode_save_file";

    public static final int GRAY_POLLING_TIMING = 2;

    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }

}
