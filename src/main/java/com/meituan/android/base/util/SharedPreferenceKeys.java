/*
 * Constant key strings for shared preferences. The class only defines them, so changing a value
 * changes which stored entry callers read.
 */
package com.meituan.android.base.util;

public class SharedPreferenceKeys {

    public static final String enableMgeToastKey = "enable_mge_toast";
    public static final String enableQrcodeTimeToastKey = "enable_qrcode_time_toast";
    public static final String devModeKey = "devmode";
    public static final String enableWebviewAppendParamsKey = "enable_webview_append_params";

    public static final String configKey = "config";
    public static final String discoverLastRefreshKey = "discover_last_refresh";//最后一次刷新时间
    public static final String lastWebviewPreloadTimeKey = "last_webview_preload_time";
}
