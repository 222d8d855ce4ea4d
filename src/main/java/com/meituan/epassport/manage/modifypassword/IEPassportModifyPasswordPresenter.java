/*
 * Presenter contract that sends a change from the old password to a new one.
 */
package com.meituan.epassport.manage.modifypassword;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportModifyPasswordPresenter extends IBasePresenter {
    void resetPassword(String oldPassword, String newPassword);
}
