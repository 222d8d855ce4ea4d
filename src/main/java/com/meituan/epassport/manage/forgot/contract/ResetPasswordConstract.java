/*
 * Declares the view and presenter pair for the reset-password step. The presenter resets by login
 * name plus SMS code, or by ticket, and reports success or failure back to the view.
 */
package com.meituan.epassport.manage.forgot.contract;

import com.meituan.epassport.base.ui.IView;

public interface ResetPasswordConstract {

    interface View extends IView {

        void onResetPasswordSuccess();

        void showResetPasswordError(Throwable throwable);
    }

    interface Presenter {

        void resetPasswordByLogin(String loginName, String code, String password);

        void resetPasswordByTicket(String ticket, String password);

        void onDestroy();
    }
}
