/*
 * Callbacks the verification presenter uses to report loaded business info, phone-check,
 * code-sending and verification results. It also extends the account-lookup view, so the same
 * fragment can receive results from that lookup flow.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

public interface IModifyForgotVerifySmsView extends IView, IFindCustomerAcctByAcctView {

    void showBizInfo(BizInfoResult bizInfo);

    void onBizInfoError(Throwable error);

    void onCheckPhoneError(Throwable error);

    void onSendCodeSuccess();

    void onSendCodeError(Throwable error);

    void onVerifySuccess();
}
