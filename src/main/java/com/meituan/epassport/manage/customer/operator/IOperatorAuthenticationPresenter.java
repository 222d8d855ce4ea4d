/*
 * Presenter calls for the operator step: load legal-person info, verify the entered name, ID and
 * phone, then submit the account details.
 */
package com.meituan.epassport.manage.customer.operator;

import com.meituan.epassport.base.IBasePresenter;

public interface IOperatorAuthenticationPresenter extends IBasePresenter {

    void submitInfo(String accountId, String requestCode, String responseCode, int customerType, boolean isResetPassword);

    void getLegalPersonInfo(String requestCode);

    void verifyLegalPersonInfo2(String requestCode, String name, String identityId, String phone);

}
