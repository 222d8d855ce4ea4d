/*
 * Callbacks the presenter uses to report to the rebind-email screen: code sent or failed for each
 * address, old code verified or failed, bind success or failure, account info, and the
 * change-request and already-bound dialogs. getFragmentActivity, which the presenter calls, is
 * inherited through IView.
 */
package com.meituan.epassport.manage.bindemail;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

import java.util.Map;

public interface IEPassportRebindEmailView extends IView {
  void onEmailVerified();
  void onNewEmailCodeSent();
  void onOldEmailCodeSent();
  void onBindEmailSuccess(String newEmail);
  void onSendEmailCodeError(Throwable error);
  void onBindEmailError(Throwable throwable);
  void showBizAccount(BizInfoResult bizAccount);
  void onAccountInfoError(Throwable throwable);
  void onVerifyOldEmailCodeError(Throwable error);

  void showAlreadyBoundDialog(Map<String, String> params, String message);

  void showChangeRequestSubmitted(Throwable e);

  void onSendOldEmailCodeError(Throwable error);
}
