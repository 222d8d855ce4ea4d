/*
 * Adds the submit-view callbacks for two more requests: loading legal-person info and verifying
 * the entered details, each with a success and an error path.
 */
package com.meituan.epassport.manage.customer.operator;

import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.customer.qualification.ISubmitView;

public interface IOperatorAuthenticationView extends ISubmitView {


    /**
     * 获取法人信息
     */
    void onLegalPersonInfoLoaded(LegalPersonInfo info);

    /**
     * 获取法人信息error
     */
    void onLegalPersonInfoError(Throwable e);

    void onVerifySuccess(LegalPersonResultInfo info);

    void onVerifyError(Throwable e);


}
