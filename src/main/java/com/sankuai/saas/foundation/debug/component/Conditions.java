/*
 * Validation checks bound to the condition URIs that modifyEnvironment lists as dependencies. Each
 * reads one version field from the route parameters and passes when it is empty or fully matches
 * its pattern; otherwise it shows a toast and returns false.
 */
package com.sankuai.saas.foundation.debug.component;

import android.text.TextUtils;

import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.framework.annotation.Condition;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.regex.Pattern;

public class Conditions {

    /**
     * Needs at least one dot group, so "1.2.3" passes while "1" and "1.2." fail.
     */
    private static final String APP_VERSION_NAME_REG = "^\\d+(\\.\\d+)+$";
    /**
     * Digits only, so "123" passes and "12a" fails.
     */
    private static final String APP_VERSION_CODE_REG = "^\\d+$";
    
    @Condition(uri = "debug/checkAppVersionName")
    public static boolean checkAppVersionName(RouteMessage msg) {
        String appVersionName = msg.getParams().get("debug_environment_appVersionName");
        if (!TextUtils.isEmpty(appVersionName) && !Pattern.matches(APP_VERSION_NAME_REG, appVersionName)) {
            ToastUtils.showShortToast("请输入合法的appVersionName");
            return false;
        }
        return true;
    }
    
    @Condition(uri = "debug/checkAppVersionCode")
    public static boolean checkAppVersionCode(RouteMessage msg) {
        String appVersionCode = msg.getParams().get("debug_environment_appVersionCode");
        if (!TextUtils.isEmpty(appVersionCode) && !Pattern.matches(APP_VERSION_CODE_REG, appVersionCode)) {
            ToastUtils.showShortToast("请输入合法的appVersionCode");
            return false;
        }
        return true;
    }
}
