/*
 * Chooses the app-name string and logo drawable for the running app, using SaContext's version
 * code to tell apps apart. Codes not listed get the default resources. Codes 272 and 341 share one
 * logo, and the default logo is the same as the one for 152.
 */
package com.sankuai.saas.biz.account.trantor.utils;

import com.sankuai.saas.biz.account.trantor.R;
import com.sankuai.saas.common.util.SaContext;

public class AppDiffUtils {

    /**
     * 获取区分 APP 的 app name
     */
    public static int getAppNameRes() {
        int appId = SaContext.getVersionCode();
        switch (appId) {
            case 272:
                return R.string.biz_trantor_appname_shuguopai;
            case 341:
                return R.string.biz_trantor_appname_intelligence;
            case 152:
                return R.string.biz_trantor_appname_fulfillment;
            default:
                return R.string.biz_trantor_appname_unknow;
        }
    }

    /**
     * 获取区分 APP 的 logo
     */
    public static int getAppLogoRes() {
        int appId = SaContext.getVersionCode();
        switch (appId) {
            case 272:
                return R.drawable.biz_trantor_logo_shuguopai;
            case 341:
                return R.drawable.biz_trantor_logo_shuguopai;
            case 152:
                return R.drawable.biz_trantor_logo_fulfillment;
            default:
                return R.drawable.biz_trantor_logo_fulfillment;
        }
    }
}
