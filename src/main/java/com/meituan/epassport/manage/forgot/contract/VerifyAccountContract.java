/*
 * Declares the view and presenter pair for sending an SMS code to a login name. The view must
 * expose its FragmentActivity, which the presenter passes to SMS error handling.
 */
package com.meituan.epassport.manage.forgot.contract;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.ui.IView;

public interface VerifyAccountContract {

    interface View extends IView {

        @Override
        FragmentActivity getFragmentActivity();

        void onSendSmsSuccess();

        void showSendSmsError(Throwable throwable);
    }

    interface Presenter {

        void sendSmsCode(String loginName);

        void onDestroy();
    }
}
