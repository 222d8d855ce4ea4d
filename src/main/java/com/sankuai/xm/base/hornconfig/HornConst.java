/*
 * Holds the string constants for configuration names and keys. The values are the literal strings
 * callers use, so editing a value changes what callers look up. One value is a prefix rather than
 * a whole key.
 */
package com.sankuai.xm.base.hornconfig;

public class HornConst {
    /**
     * The two names differ only by suffix: one adds ios, the other is Android only.
     */
    public static final String SDK_CONFIG_IOS_ANDROID = "mtdx_sdk_config_ios_android";
    public static final String SDK_CONFIG_ANDROID = "mtdx_sdk_config_android";
    public static final String APP_ID = "appid";
    public static final String ENV = "env";
    public static final String UID = "uid";
    public static final String SV = "sv";
    public static final String SVC = "svc";
    public static final String URL_WHITE_LIST = "url_white_list";
    /**
     * Ends in an underscore, so it is only the start of a key and a suffix must be appended.
     */
    public static final String SHARK_SWITCH_PREFIX = "shark_switch_";
    public static final String HTTP_ENGINE = "http_engine";
    public static final String TRACE_RULE = "trace_rule";
    public static final String DB_USE_MEMORY = "db_use_memory";
    public static final String CLOSE_MESSAGE_REPAIR = "close_message_repair";
    public static final String OPEN_SESSION_LIST_REPAIR = "open_session_list_repair";
    public static final String KNB_NATIVE_REPORT_WHITELIST = "knb_native_report_whitelist";
    public static final String SESSION_CLEAN = "session_clean";
    public static final String ENABLE_PRE_REMOTE_SYNC = "enable_pre_remote_sync";
    public static final String ENABLE_CONN_DOWNGRADE = "enable_conn_downgrade";
}
