/*
 * Groups string constants for WX login: a login type, a mode name and two result keys.
 */
package com.meituan.epassport.base.thirdparty;

/**
 * 微信常量
 *
 */

public class WXConstants {

    // 官方微信login_type
    public static final String WEIXIN_LOGIN_TYPE = "weixinlogin";
    //微信登陆模式
    public static final String WECHAT_MOBILE_APP_TYPE = "WECHAT_MOBILE_APP";
    public static final String RESULT_KEY = "result";
    // 微信登陆回调code
    public static final String CODE_KEY = "code";
}
