/*
 * Collects fixed string constants in one place so that other code can refer to each key by name
 * rather than repeating the literal. Most follow a "debug_" naming pattern, with a few push and
 * location keys and two double-underscore names that are kept apart from the rest.
 */
package com.sankuai.saas.foundation.debug.utils;

public class InnerConstants {

    public static final String KEY_STAGE = "debug_current_stage";

    public static final String KEY_KEEP_ALIVE = "debug_use_keep_alive_shark";

    public static final String KEY_NETWORK_APPMOCK = "debug_use_network_appmock";

    public static final String KEY_NETWORK_ACCOUNT = "debug_use_network_account";

    public static final String KEY_USE_BETA_SHARK = "push_debug_use_beta_shark";

    public static final String KEY_USE_BETA_PUSH = "push_debug_use_beta_push";

    public static final String KEY_SHOW_FLOAT_BUTTON = "debug_show_float_button";

    public static final String KEY_LOCATION_ENABLED = "location_debug_enable";

    public static final String KEY_APP_VERSION_NAME = "debug_environment_appVersionName";

    public static final String KEY_APP_VERSION_CODE = "debug_environment_appVersionCode";

    /**
     * These two differ from the others: they have no debug prefix and start with double
     * underscores.
     */
    public static final String QUERY_CHECKED_STATE = "__checkedState";

    public static final String QUERY_POSITION = "__position";
}
