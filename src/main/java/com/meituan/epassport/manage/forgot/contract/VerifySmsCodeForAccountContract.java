/*
 * Declares the view and presenter pair for the screen that first fetches the masked mobile number
 * for a login, then sends an SMS code and verifies it. The presenter reports the send result
 * through the callbacks ending in 2. It reports the verify result through onSendSmsSuccess and
 * showSendSmsError.
 */
package com.meituan.epassport.manage.forgot.contract;

import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctView;

public interface VerifySmsCodeForAccountContract {

    /**
     * Also extends the find-customer-account view, so one view object can be handed to the
     * find-customer-account presenter that the implementing presenter extends.
     */
    interface View extends IView, IFindCustomerAcctByAcctView {

        void onSendSmsSuccess();

        void showSendSmsError(Throwable throwable);

        void onSendSmsSuccess2();

        void showSendSmsError2(Throwable throwable);

        @Override
        FragmentActivity getFragmentActivity();

        void showMaskMobile(String maskMobile);

        void showGetMaskMobileError(Throwable throwable);
    }

    interface Presenter {

        void sendSmsCode(String loginName);

        void getMaskMobile2(String loginName);

        void verifySmsCode(String loginName, String smsCode);

        void onDestroy();
    }
}
