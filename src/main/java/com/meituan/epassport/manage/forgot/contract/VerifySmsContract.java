/*
 * Declares the view and presenter pair for the phone-number branch. The presenter sends an SMS to
 * an international code and phone number, then checks the entered code and loads the accounts
 * bound to that phone. It passes them to the view as an AccInfo.
 */
package com.meituan.epassport.manage.forgot.contract;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.forgot.model.AccInfo;

public interface VerifySmsContract {

    interface View extends IView {

        /**
         * Receives the whole AccInfo wrapper, not a bare list; the accounts are read through
         * getList.
         */
        void showAccountList(AccInfo list);

        void showAccountListError(Throwable throwable);

        void onSendSmsSuccess();

        void showSendSmsError(Throwable throwable);

        @Override
        FragmentActivity getFragmentActivity();
    }

    interface Presenter {

        void verifyAndLoadAccounts(String interCode, String phone, String smsCode);

        void sendSmsForAccount(String interCode, String phone);

        void onDestroy();
    }
}
