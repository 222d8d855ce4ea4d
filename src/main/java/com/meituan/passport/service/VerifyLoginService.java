/*
 * Completes a verification login by sending the request parameters, request code, response code
 * and verify type to verifyLogin, then passing the User to the success callbacks. Errors go
 * through the activity exception handler; no error-resume handler is set.
 */
package com.meituan.passport.service;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.VerifyLoginParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

public class VerifyLoginService extends NetWorkService<VerifyLoginParams, User> {

    @Override
    protected void performRequest() {
        FragmentActivity fragment = getActivity();
        // Without an activity, nothing is sent and no callback runs.
        if (fragment == null) {
            return;
        }

        Observable observable = ObservableUtils.combineLatestWithUuid(new Func2() {
            @Override
            public Object call(Object o, Object o1) {
                // All three values are read from params when the request runs. Of the two strings
                // from combineLatestWithUuid, only the first is passed.
                return NetUtils.getApiService().verifyLogin(params.getRequestParams(),
                        params.requestCode.getValue(),
                        params.responseCode.getValue(),
                        params.verifyType.getValue(),
                        (String)o);
            }
        });

        PassportObservableLoader
                .create()
                .setExceptionHandler(createActivityExceptionHandler(fragment))
                .setFragmentManager(fragment.getSupportFragmentManager())
                .setObservable(observable)
                .setSuccessCallback(getSuccessCallbacks())
                .execute();

    }
}
