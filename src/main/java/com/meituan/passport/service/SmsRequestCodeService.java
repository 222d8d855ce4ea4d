/*
 * Requests an SMS request code for the mobile in MobileParams and delivers it to the caller's
 * success callbacks through a PageDataPraseCallback. When the activity is gone, nothing is sent
 * and no callback runs. Failures go to an activity exception handler built with 200, and error
 * resume goes to PageDataYodaErrorResumeHandler.
 */
package com.meituan.passport.service;

import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.PageDataYodaErrorResumeHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.successcallback.PageDataPraseCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.VerficationCodeLenABTestUtils;

import rx.Observable;
import rx.functions.Func2;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public class SmsRequestCodeService extends NetWorkService<MobileParams, SmsRequestCode> {

        private SuccessCallBacks<YodaResult> resultCallback;

        @SuppressWarnings("unchecked")
        @Override
        protected void performRequest() {
            final FragmentActivity mActivity = getActivity();

            if (mActivity != null) {

                // Both lengths are read once per call, before the request is built.
                final int codeLength = VerficationCodeLenABTestUtils.getCodeLength();
                final int alternateLength = VerficationCodeLenABTestUtils.getAlternateLength();
                // The flag is read now, but getRequestCodeParam is read inside the lambda when the
                // request runs. With the flag off, an empty string is sent in its place.
                final boolean enabled = PassportConfig.isRequestCodeParamEnabled();
                // Unlike SendSmsCodeService, the parsed result goes straight to the caller's
                // success callbacks.
                resultCallback = new PageDataPraseCallback(mActivity, getSuccessCallbacks());

                final ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                        .add(new PageDataYodaErrorResumeHandler(mActivity)).build();

                // The two strings from combineLatestWithUuid fill the last two arguments, after
                // the fixed 0.
                final Observable obs = ObservableUtils.combineLatestWithUuid(new Func2() {
                    @Override
                    public Object call(Object o, Object o1) {
                        return NetUtils.getApiService().peaseRequestCode(params.getRequestParams(), codeLength, alternateLength,
                                (enabled ? String.valueOf(PassportConfig.getRequestCodeParam()) : ""), 0, (String) o, (String) o1);
                    }
                });

                PassportObservableLoader.create()
                        .setExceptionHandler(createActivityExceptionHandlerWithCode(mActivity, 200))
                        .setErrorResumeHandler(errorResumeHandler)
                        .setFragmentManager(mActivity.getSupportFragmentManager())
                        .setObservable(obs)
                        .setSuccessCallback(resultCallback)
                        .execute();
            }

        }

    }
