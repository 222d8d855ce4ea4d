/*
 * Callbacks a WX login presenter uses to report start, token success, failure, messages, and
 * whether binding is needed through a URL.
 */
package com.meituan.epassport.base.thirdparty.loginbywx;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

/**
 * wx登陆结果回调
 *
 */

public interface IEPassportWXLoginView extends IView {

    void onLoginStart();

    void onLoginSuccess(final TokenBaseModel response);

    void onLoginFailure(Throwable throwable);

    void onLoginMessage(final String message);

    void onBindStatus(String bindUrl, boolean needBind);

}
