/*
 * Declares the view and presenter contract for a sensitive-change flow, where presenter steps
 * report back through the view's progress, success and failure callbacks.
 */
package com.meituan.epassport.manage;

import java.util.Map;

public interface SensitiveModifyConcat {

    interface View {

        boolean isViewActive();

        void showProgress();

        void hideProgress();

        void onSuccess();

        void onFail(String message);
    }

    interface Presenter {

        void destroy();

        void requestVerifyCode(String captchaId);

        void checkVerifyCode(String verifyCode);

        void checkPassword(String password);

        void submitModify(Map<String, String> params);
    }
}
