/*
 * Logs in through ticketLogin with params.getRequestParams(), the single string in OneParam and
 * the two strings from combineLatestWithUuid, then hands the User to the success callbacks. Unlike
 * the activity-based services it starts from the fragment: errors use the fragment exception
 * handler, and the loader takes the fragment's activity's support fragment manager.
 */
package com.meituan.passport.service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

public class TicketLoginService extends NetWorkService<OneParam<String>, User> {

    @Override
    protected void performRequest() {
        Fragment fragment = getFragment();

        // No fragment means no request and no callbacks.
        if (fragment == null) {
            return;
        }
        // The activity is looked up only to supply its support fragment manager to the loader.
        FragmentActivity fragmentActivity = fragment.getActivity();

        Observable observable = ObservableUtils.combineLatestWithUuid(new Func2() {
            @Override
            public Object call(Object o, Object o1) {
                return NetUtils.getApiService().ticketLogin(params.getRequestParams(),params.param.getValue(),(String)o,(String)o1);
            }
        });

        PassportObservableLoader
                .create()
                .setExceptionHandler(createFragmentExceptionHandler(fragment))
                .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                .setObservable(observable)
                .setSuccessCallback(getSuccessCallbacks())
                .execute();

    }

}
