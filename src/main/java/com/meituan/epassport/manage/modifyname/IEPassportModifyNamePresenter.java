/*
 * Presenter contract for the modify-name screen: submit a new contact name.
 */
package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportModifyNamePresenter extends IBasePresenter {


    void modifyName(String name);

}
