/*
 * Callbacks the sign-up presenter uses to report results: sign-up success or failure, and SMS code
 * sent or failed.
 */
package com.meituan.epassport.base.signup;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

/**
 * 注册界面View
 *
 */
public interface IEPassportSignUpView extends IView {

    void onSignUpSuccess(TokenBaseModel tokenBaseModel);

    void onRequestError(Throwable e);

    void onCaptchaSent();

    void onSignUpError(Throwable e);
}
