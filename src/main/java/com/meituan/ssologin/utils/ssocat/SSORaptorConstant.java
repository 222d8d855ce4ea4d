/*
 * Defines string keys that name individual login, captcha, account, device and logout steps,
 * together with the integers 1, 2 and 3. Every string value begins with sso_ and no two are equal,
 * so each step is counted under its own key. The constant names do not always match their strings
 * letter for letter, so code matching on text must use the values as written.
 */
package com.meituan.ssologin.utils.ssocat;

public class SSORaptorConstant {
    /**
     * Getting and loading the account list use different keys, sso_get_account_list and
     * sso_load_account_list, so the two are reported separately.
     */
    public static final String GET_ACCOUNT_LIST = "sso_get_account_list";
    public static final String LOGIN_CHANGE_ACCOUNT = "sso_login_change_account";


    /**
     * 发送语音验证码
     */
    public static final String SEND_VOICE_CODE = "sso_send_voice_code";
    /**
     * Plain integers equal to their names, unlike the surrounding string keys.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;

    /**
     * 加载账号列表
     */
    public static final String LOAD_ACCOUNT_LIST = "sso_load_account_list";
    public static final String LOGIN_SELECT_ACCOUNT = "sso_login_select_account";
    /**
     * 选择账号发送短信验证码
     */
    public static final String SELECT_SEND_SMSCODE = "sso_select_send_smscode";
    public static final String SELECT_LOGIN_SMS_CODE = "sso_select_login_sms_code";

    public static final String ENABLE_SELECT_ACCOUNT = "sso_enable_select_account";

    /**
     * 账号登出
     */
    public static final String ACCOUNT_LOGOUT = "sso_account_logout";

    /**
     * h5登录授权结果
     */
    public static final String LOGIN_AUTH_H5_APPROVE = "sso_login_auth_h5_approve";

    /**
     * 降级H5授权页面埋点
     */
    public static final String DEGRADE_SWITCH_H5 = "sso_degrade_switch_h5";

    /**
     * 删除设备信任记录
     */
    public static final String DEVICE_DELETE = "sso_device_delete";

    /**
     * 获取设备信任列表
     */
    public static final String GET_DEVICE_LIST = "sso_get_device_list";

    /**
     * 信任设备授权短信验证码
     */
    public static final String TRUST_DEVICE_AUTH_SMSCODE =
            "sso_trust_device_auth_smscode";

    /**
     * The two SSO id keys differ only by the _auth suffix on the second.
     */
    public static final String SSOID_GET = "sso_get_ssoid";
    public static final String SSOID_AUTH = "sso_get_ssoid_auth";
    public static final String CHECK_PHONE_AND_MIS = "sso_check_phone_and_mis";
    public static final String GET_CAPTCHA = "sso_get_captcha";
    public static final String GET_REQUEST_CODE = "sso_get_request_code";
    /**
     * Face verification has one key for the plain flow and a separate one for the device flow.
     */
    public static final String VERIFY_FACE = "sso_verify_face";
    public static final String DEVICE_VERIFY_FACE = "sso_device_verify_face";

    /**
     * CHECK_ASSOCIATE_ASSISTED holds the string sso_check_sociate_assisted, which is spelled
     * differently from the constant name and from the auth key above it.
     */
    public static final String AUTH_ASSOCIATE_ASSISTED = "sso_auth_associate_assisted";
    public static final String CHECK_ASSOCIATE_ASSISTED = "sso_check_sociate_assisted";

    public static final String GET_CURRENT_CHANNEL = "sso_get_current_channel";
    public static final String GET_PASS_CAPTCHA = "sso_get_pass_captcha";
    public static final String VERIFY_PASS_CAPTCHA = "sso_verify_pass_captcha";
    /**
     * SMS codes have one key for plain sending and a separate IAM pair for sending and verifying.
     */
    public static final String LOGIN_SEND_SMSCODE = "sso_login_send_smscode";
    public static final String LOGIN_SEND_IAM_SMSCODE = "sso_login_send_iam_smscode";
    public static final String LOGIN_VERIFY_IAM_SMSCODE = "sso_login_verify_iam_smscode";
    public static final String PASSWORD_RESET = "sso_password_reset";
    public static final String LOGIN_CHECK_CAPTCHA = "sso_login_check_captcha";
    public static final String GET_ENCRYPTION_KEY = "sso_get_encryption_key";
    public static final String LOGIN_PWD = "sso_login_pwd";
    public static final String LOGIN_SMS_CODE = "sso_login_sms_code";

    /**
     * The login keys here cover password authorization, code-for-token exchange, third-party
     * authorization and SMS code verification, each distinct from sso_login_pwd and
     * sso_login_sms_code above.
     */
    public static final String LOGIN_AUTH_PWD = "sso_login_auth_pwd";
    public static final String GET_TOKEN_BY_CODE = "sso_get_token_by_code";
    public static final String LOGIN_AUTH_THIRD = "sso_login_auth_third";
    public static final String LOGIN_VERIFY_SMS_CODE = "sso_login_verify_sms_code";
}
