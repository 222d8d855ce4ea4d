/*
 * String keys that name each passport monitor; SkyEyeMonitorFactory.getMonitor switches on these
 * values to pick a monitor class, and the monitors' getName methods return the same literals.
 */
package com.meituan.passport.exception.skyeyemonitor;

import androidx.annotation.RestrictTo;

/**
 * Restricts use of the class to code in the same library group, so these keys stay internal to it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SkyEyeMonitorConstants {

    /**
     * Each monitor returns its key as a literal from getName rather than referencing the constant,
     * so changing a value here also needs the matching getName and factory case kept in step.
     */
    public static final String CHANGE_LOGIN = "changeLogin";
    public static final String CHANGE_LOGIN_REQUEST_TICKET = "changeLogin_requestTicket";
    public static final String CHANGE_LOGIN_GET_TICKET = "changeLogin_getTicket";

    public static final String PASSPORT_OPERATOR_LOGIN_DIALOG = "passport_operator_login_dialog";

    /**
     * Business name that every shown monitor returns from getBizName; it has no case in the
     * factory, so passing it to getMonitor yields the fallback DynamicLoginMonitor.
     */
    public static final String BIZ_PASSPORT = "biz_passport";

    public static final String DYNAMIC_LOGIN = "dynamic_login";
    public static final String ACCOUNT_LOGIN = "account_login";
    public static final String OAUTH_LOGIN_BINDED = "oauth_login_binded";
    public static final String OAUTH_LOGIN_UNBINDED = "oauth_login_unbinded";

    public static final String NEW_SHARE_LOGIN = "new_share_login";
    public static final String CHINAMOBILE_LOGIN = "chinamobile_login";
    public static final String CHINAMOBILE_MEITUAN_LOGIN = "chinamobile_meituan_login";
    public static final String CHINATELECOM_LOGIN = "chinatelecom_login";
    public static final String CHINATELECOM_MEITUAN_LOGIN = "chinatelecom_meituan_login";
    public static final String CHINAUNICOM_LOGIN = "chinaunicom_login";
    public static final String CHINAUNICOM_MEITUAN_LOGIN = "chinaunicom_meituan_login";
    /**
     * Keys for the get-mobile step, each paired with its own monitor class, separate from the
     * matching login key.
     */
    public static final String CHINAMOBILE_LOGIN_GET_MOBILE = "chinamobile_login_get_mobile";
    public static final String CHINATELECOM_LOGIN_GET_MOBILE = "chinatelecom_login_get_mobile";
    public static final String CHINAUNICOM_LOGIN_GET_MOBILE = "chinaunicom_login_get_mobile";

    public static final String IDENTIFY_VERIFICATION = "identify_verification";
    public static final String SECOND_VERIFICATION = "second_verification";

    public static final String LOGIN_ERROR = "login_error";

    public static final String OUTER_OPERATOR_SHOW = "outer_operator_show";
    public static final String NORMAL_OPERATOR_SHOW = "normal_operator_show";
    public static final String OUTER_MOP_OPERATOR = "outer_mop_operator";

    public static final String OUTER_REQUEST = "outer_request";

    public static final String RETRIEVE_PASSWORD = "retrieve_password";

    public static final String PASSPORT_LOGOUT = "passport_logout";
    public static final String PASSPORT_OPERATOR_LOGIN_SWITCH = "passport_operator_login_switch";

    public static final String REFRESH_TOKEN = "refresh_token";
}
