/*
 * Holds the string keys under which container launch parameters are passed, such as the app id,
 * target page, fallback URL, debug options and widget settings.
 */
package com.meituan.msc.lib.interfaces.container;

public class MSCParams {
    public static final String APP_ID = "appId";
    public static final String TARGET_PATH = "targetPath";

    //打开appId下pagePath页面失败时跳转的H5页面
    public static final String FALLBACK_URL = "fallbackUrl";

    //App名字
    public static final String APP_NAME = "appName";
    public static final String APP_ICON = "appIcon";
    public static final String CHECK_UPDATE_URL = "checkUpdateUrl";

    //使用原生路由跳转
    public static final String PUSH_STYLE = "pushStyle";
    public static final String RELOAD = "reload";
    public static final String MSC_VERSION = "mscVersion";
    public static final String SHARE_ENV = "shareEnv";
    public static final String DEBUG = "debug";
    public static final String DEBUG_PROXY_SERVER = "debugProxyServer";

    /**
     * Flag key marking a launch as a widget, used together with the widget path, data and loading
     * keys.
     */
    public static final String IS_WIDGET = "isWidget";
    public static final String MSC_WIDGET_PATH = "mscWidgetPath"; // 动态widget，相关参数
    public static final String MSC_WIDGET_DATA = "mscWidgetData"; // 动态widget，相关参数
    public static final String MSC_WIDGET_LOADING = "mscWidgetLoading"; // 动态widget，相关参数

    //不复用实例
    public static final String DISABLE_REUSE_ANY = "disableReuseAny";
    //跳转时传递的额外数据
    public static final String EXTRA_DATA = "extraData";
    public static final String SRC_APP_ID = "srcAppId";
    public static final String SCENE = "scene";
    /**
     * Same key name as the OPEN_SEQ header that prefetch listeners return to identify one prefetch
     * flow.
     */
    public static final String OPEN_SEQ = "openSeq";
}
