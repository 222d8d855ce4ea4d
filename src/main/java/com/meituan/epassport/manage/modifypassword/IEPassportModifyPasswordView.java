/*
 * View callbacks the presenter uses to report a failed or successful change.
 */
package com.meituan.epassport.manage.modifypassword;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportModifyPasswordView extends IView {
    void showError(Throwable e);

    void onChangePasswordSuccess();
}
