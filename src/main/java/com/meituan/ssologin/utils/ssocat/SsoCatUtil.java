/*
 * Adds the OS and host AppID tags to metric reports and forwards them to
 * Raptor.reportValueWithTags. Page-view timing passes straight through to Raptor.reportPv with no
 * extra tags.
 */
package com.meituan.ssologin.utils.ssocat;

import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.utils.raptor.Raptor;

import java.util.HashMap;
import java.util.Map;

public class SsoCatUtil {

    public static final int VALUE_ONE = 1;
    public static final int VALUE_ZERO = 0;


    /*
     * 有多种验证登录方式的统计
     */
    public static final String LOGIN_ACCOUNT_PWD = "LoginAccountPwd";
    /**
     * LOGIN_SMS_CODE here is LoginSmsCode, while SSORaptorConstant.LOGIN_SMS_CODE is
     * sso_login_sms_code, so the class used to qualify the name decides which key is reported.
     */
    public static final String LOGIN_SMS_CODE = "LoginSmsCode";
    public static final String LOGIN_AUTH_PWD = "LoginAuthPwd";
    public static final String LOGIN_COLLEAGUE_ASSIST = "LoginColleageAssist";
    public static final String START_GET_ONE_ID = "StartGetOneID";

    public static void addCommonParams(Map<String, String> params){
        params.put("OS", "Android");
        params.put("AppID", String.valueOf(AppInfo.getInstance().getHostAppId()));
    }

    public static void reportWithCommonParams(String statName, float value){
        Map<String, String> statParams = new HashMap<>();
        addCommonParams(statParams);
        Raptor.reportValueWithTags(statName, value, statParams);
    }

    public static void reportWithParams(String statName, float value, Map<String, String> params){
        // Writes the common tags into the caller's own map. The caller sees OS and AppID added
        // afterwards, and any of its own values under those keys are replaced.
        addCommonParams(params);
        Raptor.reportValueWithTags(statName, value, params);
    }

    public static void reportPv(String statName, int statusCode, long startTime){
        Raptor.reportPv(statName, statusCode, startTime);
    }

}
