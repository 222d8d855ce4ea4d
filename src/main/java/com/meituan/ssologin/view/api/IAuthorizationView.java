/*
 * Callback contract for an authorization screen: it reports a message, the success or error of a
 * TGC login, and a request for another auth factor.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface IAuthorizationView extends IBaseView {

  void showAuthorizationMessage(String message);
  void onTgcLoginError(int code, String msg);
  void onTgcLoginSuccess(TgcLoginResponse response);
  /**
   * Hands over what is needed to ask for a further factor: the master mobile, the backup mobiles,
   * the service and sub-app names, and the factor list.
   */
  void onAuthFactorRequired(int code, String msg, String masterMobile,
                          List<String> backMobile, String serviceName, String subAppName,
                          List<AuthFactor> authFactors);

    void needDegraded();
}
