/*
 * Callbacks the rebind-phone presenter invokes on the main thread: a success and an error method
 * per request, plus dedicated screens for the already-bound and force-bind cases.
 */
package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

import java.util.Map;

public interface IEPassportRebindPhoneView extends IView, IFindCustomerAcctByAcctView {
    void showSendNewSmsError(Throwable t);

    void showSendNewSmsSuccess();

    void showSendOldSmsError(Throwable t);

    void showSendOldSmsSuccess();

    /**
     * Receives the exact parameter map of the failed bind request along with the server's message.
     */
    void showForceBindDialog(Map<String, String> map, String errorMessage);

    void showVerifyOldSuccess();

    void showVerifyOldError(Throwable t);

    void onBindSuccess(String interCode, String phone);

    void showBindError(Throwable t);

    void showPhoneBoundError(Throwable t);

    void showBizAccount(BizInfoResult bizInfoResult);

    void showAccountError(Throwable throwable);
}
