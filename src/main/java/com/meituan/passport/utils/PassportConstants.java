/*
 * Shared compile-time constants for the passport utils. They include login-source tags passed to
 * Utils.recordLoginSource, the display types that PassportDisplayUtils returns, intent actions,
 * login-method and carrier identifiers, and extra keys. All are static final literals, so Java
 * inlines them into calling classes, and changing a value requires recompiling those callers.
 */
package com.meituan.passport.utils;

/**
 * Passport 常量类
 */

public class PassportConstants {


    // 登录来源
    public static final String LOGIN_SOURCE = "passport_login_source";
    // 首页用户icon
    public static final String HOME_USER_ICON = "home_user_icon";
    // 首页浮层
    public static final String HOME_FLOATING_LAYER = "home_floating_layer";
    // 我的页面 默认端
    public static final String MINE_DEFAULT = "mine_default";
    // 订单页面 默认端
    public static final String ORDER_DEFAULT = "order_default";
    // 运营商登录弹窗 默认
    public static final String OPERATOR_LOGIN_DIALOG_DEFAULT = "operator_login_dialog_default";
    // 运营商登录弹窗 到其他
    public static final String OPERATOR_LOGIN_DIALOG_TO_OTHER = "operator_login_dialog_to_other";

    /**
     * PassportDisplayUtils returns one of these three types, or 0 or a provider's own value when
     * no rule applies. OperatorLoginDialogUtils reacts only to DISPLAY_TYPE_OPERATOR.
     */
    public static final int DISPLAY_TYPE_NORMAL = 1;
    public static final int DISPLAY_TYPE_SPECIAL = 2;
    /**
     * PassportDisplayUtils sets this from PassportConfig.isOperatorDisplay, but
     * DISPLAY_TYPE_SPECIAL overrides it.
     */
    public static final int DISPLAY_TYPE_OPERATOR = 3;

    // 标题
    public static final String HEADING = "heading";
    // 副标题
    public static final String SUBHEADING = "subheading";

    // OAuth登录
    public static final String OAUTH_LOGIN_ACTION = "passport.oauthlogin";
    public static final String ARG_FRAGMENT_TYPE = "arg_fragment_type";
    // 运营商登录
    public static final String OPERATOR_LOGIN_ACTION = "passport.operatorlogin";
    // 人脸登录
    public static final String FACE_LOGIN_ACTION = "passport.facelogin";
    public static final int SOURCE_TYPE_DEFAULT = 0x01;


    // mmp 多任务登录
    public static final String MMP_MULTI_TASK_LOGIN = "mmpMultiTaskLogin";

    // 登录类型
    public static final String LOGIN_TYPE = "loginType";
    public static final String PWD_LOGIN = "pwd_login";

    /**
     * These identifier strings are all distinct lowercase values ending in _login, so they can be
     * compared with equals without colliding.
     */
    public static final String SMS_LOGIN = "sms_login";
    public static final String WECHAT_LOGIN = "wechat_login";
    public static final String QQ_LOGIN = "qq_login";
    public static final String SHARE_LOGIN = "share_login";
    public static final String CHINA_MOBILE_ONEKEY_LOGIN = "china_mobile_onekey_login";
    public static final String CHINA_UNICOM_ONEKEY_LOGIN = "china_unicom_onekey_login";
    public static final String CHINA_TELECOM_ONEKEY_LOGIN = "china_telecom_onekey_login";

    /**
     * A fully qualified action, unlike the short passport.* action strings above.
     */
    public static final String LOGIN_INTENT_ACTION = "com.meituan.android.intent.action.login";

    /**
     * CHINA_TELECOM's value is abbreviated to china_tele, so compare against the constant, not a
     * string spelled from its name.
     */
    public static final String CHINA_MOBILE = "china_mobile";
    public static final String CHINA_TELECOM = "china_tele";
    public static final String CHINA_UNICOM = "china_unicom";

    public static final String OPERATOR_LOGIN_IDENTIFY = "operator_login_identify";

    //登录方式切换
    public static final String EXCHANGE_LOGIN = "exchange_login";

    /**
     * 复选框是否选中的extra key
     */
    public static final String EXTRA_KEY_CHECKBOX_CHECKED = "extra_key_checkbox_is_checked";
}
