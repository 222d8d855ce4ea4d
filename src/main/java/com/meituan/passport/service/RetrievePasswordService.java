/*
 * Resets a password from RetrievePasswordParams and reports a Result. performRequest builds the
 * resetPasswordV2 call and runs it through PassportObservableLoader with a two-step exception
 * chain and the caller's success callbacks, with no resume handler, fragment manager or loading
 * text.
 */
package com.meituan.passport.service;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.RetrievePasswordParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

public class RetrievePasswordService extends NetWorkService<RetrievePasswordParams, Result> {
    @Override
    protected void performRequest() {
        FragmentActivity fragmentActivity = getActivity();
        // Returns without a request if the activity is gone or finishing, or params were never
        // set.
        if (fragmentActivity == null || params == null) {
            return;
        }
        Observable netObservable = ObservableUtils.combineLatestWithUuid((uuid, nonceId) ->
                NetUtils.getAccountApi().resetPasswordV2(params.getRequestParams(), uuid, nonceId));

        // Same chain as createActivityExceptionHandler: API errors first, then any other
        // exception, both reported to the failed callbacks.
        ExceptionHandler exceptionHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(fragmentActivity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(fragmentActivity, getFailedCallbacks()))
                .build();

        PassportObservableLoader.create()
                .setExceptionHandler(exceptionHandler)
                .setObservable(netObservable)
                .setSuccessCallbacks(getSuccessCallbacks())
                .load();

    }
}
