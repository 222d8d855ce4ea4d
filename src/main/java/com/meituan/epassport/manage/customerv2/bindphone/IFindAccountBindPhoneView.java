/*
 * Callbacks the bind-phone presenter uses to report request results and to open the already-bound
 * dialog.
 */
package com.meituan.epassport.manage.customerv2.bindphone;

import com.meituan.epassport.base.ui.IView;

import java.util.Map;

public interface IFindAccountBindPhoneView extends IView {

    void onSubmitSuccess();

    void onSubmitError(Throwable throwable);

    /**
     * The map is the failed submit request, which the dialog's confirm button resends; the string
     * is the server's message shown in the dialog.
     */
    void showAlreadyBoundDialog(Map<String, Object> map, String s);

    void onSendSmsSuccess();

    void onSendSmsError(Throwable throwable);
}
