/*
 * Presenter contract that adds a login call taking an account name and a password.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportAddAccountPresenter extends IBasePresenter {
    void login(String account, String password);
}
