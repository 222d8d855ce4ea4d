/*
 * Contract for the nation-certificate presenter: read an auth code, start login with a url, source
 * and person id, or start authentication.
 */
package com.meituan.epassport.base.thirdparty.nationcertificate;

import com.meituan.epassport.base.IBasePresenter;

/**
 * 第三方登陆存在且支持国家认证平台登陆
 *
 */

public interface IEPassportNationLoginPresenter extends IBasePresenter {

    String getNationAuthCode();

    void startNationLogin(String url, String source, String personId);

    /**
     * 国家认证
     */
    void startNationAuth();

}
