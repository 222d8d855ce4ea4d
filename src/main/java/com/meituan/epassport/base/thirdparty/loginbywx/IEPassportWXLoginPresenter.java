/*
 * Contract the WX delegate forwards to: read an auth code, start login and take a bind URL and
 * ticket.
 */
package com.meituan.epassport.base.thirdparty.loginbywx;

import com.meituan.epassport.base.IBasePresenter;

/**
 * 第三方登陆存在且支持微信登陆
 *
 */

public interface IEPassportWXLoginPresenter extends IBasePresenter {

    String getAuthCode();

    void startLogin();

    void onWxResult(String bindUrl, String ticket);

}
