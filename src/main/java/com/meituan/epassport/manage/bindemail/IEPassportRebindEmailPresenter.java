/*
 * Requests the rebind-email screen makes of its presenter: sending codes, verifying the old code,
 * binding with or without forcebind, and loading account info.
 */
package com.meituan.epassport.manage.bindemail;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportRebindEmailPresenter extends IBasePresenter {
  void bindEmail(String newEmail, String smsCode);

  void loadAccountInfo();

  void verifyOldEmail(String code);

  void requestEmailCode(String email);

  void requestOldEmailCode();

  public void bindEmailForced(String newEmail, String smsCode, int forceBind);
}
