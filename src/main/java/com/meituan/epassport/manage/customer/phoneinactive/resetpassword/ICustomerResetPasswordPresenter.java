/*
 * Presenter contract for the reset-password screen, adding password verification to the base
 * lifecycle calls.
 */
package com.meituan.epassport.manage.customer.phoneinactive.resetpassword;

import com.meituan.epassport.base.IBasePresenter;

public interface ICustomerResetPasswordPresenter extends IBasePresenter {

	void verifyPassword2(String accountId, String newPassword);

}
