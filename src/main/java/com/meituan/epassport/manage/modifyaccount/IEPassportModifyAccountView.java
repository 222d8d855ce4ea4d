/*
 * Callbacks the modify-account presenter uses to report the loaded account, a finished rename, and
 * either kind of failure to the screen.
 */
package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

public interface IEPassportModifyAccountView extends IView {

    void onAccountModified();

    void showOriginAccount(BizInfoResult result);

    void showModifyError(Throwable error);

    void showAccountInfoError(Throwable error);

}
