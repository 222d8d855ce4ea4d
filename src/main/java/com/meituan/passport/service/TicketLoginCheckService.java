/*
 * Sends the single string held in OneParam to ticketLoginCheck, together with the two strings from
 * combineLatestWithUuid, and delivers the UserBaseInfo result to the success callbacks. Errors go
 * through the activity exception handler; no error-resume handler is set.
 */
package com.meituan.passport.service;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

public class TicketLoginCheckService extends NetWorkService<OneParam<String>, UserBaseInfo> {

    @Override
    protected void performRequest() {
        FragmentActivity fragment = getActivity();
        // Without an activity, the request is skipped and no callback of either kind runs.
        if (fragment == null) {
            return;
        }

        Observable observable = ObservableUtils.combineLatestWithUuid(new Func2() {
            @Override
            public Object call(Object o, Object o1) {
                // params.param is read when the request runs, not when performRequest is called.
                return NetUtils.getApiService().ticketLoginCheck(params.param.getValue(),(String)o,(String)o1);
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
