/*
 * Supplies the app key and numeric app id that configure the SSO login agent.
 */
package com.meituan.epassport.base.sso;

public interface ISSOParams {

    /**
     * 获取SSO登录需要的AppKey
     */
    String getAppKey();

    /**
     * @return SSO登录需要的AppId
     */
    int getAppId();

}
