/*
 * Operations the modify-account screen asks of its presenter: load the account and submit a new
 * login.
 */
package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportModifyPresenter extends IBasePresenter {

    void loadAccountInfo();

    void resetLoginName(String newLogin);

}
