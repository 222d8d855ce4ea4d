package com.meituan.msc.lib.interfaces;

import java.util.HashMap;

/**
 * Every callback carries mscInstanceId so events from different instances can be told apart.
 * onPageLoad fires only on the first successful entry, not on later page loads.
 */
public interface MSCLaunchListener {
    /**
     * 小程序开始启动
     */
    void onLaunchStart(String mscInstanceId);


    /**
     * 小程序启动成功
     */
    void onLaunchSuccess(String mscInstanceId);

    /**
     * 小程序加载失败
     */
    void onLaunchFailure(String mscInstanceId);

    /**
     * 小程序启动库报点到MAT，一共10个点，目前统计耗时用到的点包括如下
     * 小程序load点 LOAD_REPORT_EVENT
     * 小程序开始创建WebView CREATE_WEB_VIEW
     * 小程序WebView创建完成 ADD_WEB_VIEW
     * 小程序注册渲染层跟服务层的依赖 WEB_VIEW_REQUIRE_MODULES
     * 小程序开始注入小程序代码 WEBVIEW_INJECT_JS
     * 小程序WebViewAppSerice.js注入完毕  APP_SERVICE_JS_INJECT_FINISH
     * 小程序AppService.js开始启动 EVENT_APP_RUN_JS
     * 小程序AppService.js启动完毕 APPSERVICE_LOAD_FINISH
     * 小程序启动完毕  RUN_APP_SUCCESS
     * 小程序结束 UNLOAD_REPORT_EVENT
     */
    void onLaunchReport(String mscInstanceId, String MATKey, HashMap<String, Object> mMATPoints);


    /**
     * 小程序首次进入成功才会回调
     */
    void onPageLoad(String mscInstanceId, String url);

    /**
     * 小程序退出
     */
    void onLaunchExit(String mscInstanceId);
}
