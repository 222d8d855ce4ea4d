/*
 * View callbacks for the reset-password screen, covering failure display and the success step.
 */
package com.meituan.epassport.manage.customer.phoneinactive.resetpassword;

import com.meituan.epassport.base.ui.IView;

public interface ICustomerResetPasswordView extends IView {

    void showError(Throwable throwable);

    void onResetSuccess();
}
