/*
 * Callbacks the modify-name presenter uses to report success or failure.
 */
package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportModifyNameView extends IView {

    void onNameModified();

    void showModifyError(Throwable error);

}
