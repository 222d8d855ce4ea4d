package com.meituan.epassport.manage.loginbind;

/**
 * Default callback used when none is set. Both hooks return false, so the fragment handles
 * navigation itself.
 */
public class EPassportLoginBindPhoneCallback {

    //  return true 自己消化跳转页面，return false 交给SDK处理
    boolean onBindSuccess() {
        return false;
    }

    //  return true 自己消化跳转页面，return false 交给SDK处理
    boolean onSkip() {
        return false;
    }
}
