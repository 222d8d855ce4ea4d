/*
 * Sends an SMS verification code in two stages. If params carry no request code yet, it first
 * calls mobileLoginApply to get one, then hands sending to an SmsService.SendCodeService; if a
 * request code is already present, it goes straight to sending. The first-stage result passes
 * through a PageDataPraseCallback into onRequestCode, which copies the code value and action into
 * params before calling sendCode. The sender reports back through onSmsResult and onSmsError,
 * which forward to this service's success and failure callbacks only while the activity is still
 * available.
 */
package com.meituan.passport.service;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.encryption.EncryptionUtils;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.CallbackExceptionHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.PageDataYodaErrorResumeHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.successcallback.PageDataPraseCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.VerficationCodeLenABTestUtils;
import com.meituan.passport.yoda.SmsService;

import rx.Observable;
import rx.functions.Func2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SendSmsCodeService extends NetWorkService<SmsParams, SmsResult> implements SmsService.SmsCallbacks {

    /**
     * Set on each first-stage request; its inner callback routes the parsed result to
     * onRequestCode rather than to the caller's success callbacks.
     */
    private SuccessCallBacks<YodaResult> resultCallback;
    /**
     * Recreated on every performRequest, so onRequestCode relies on performRequest having set it
     * first.
     */
    private SmsService.SendCodeService sendCodeService;
    /**
     * Copied from params.needVoice when a code is requested and sent as 1 or 0; the request lambda
     * reads this field when the request runs, not when it is built.
     */
    boolean needVoice;

    private void initSendCodeService() {
        // The sender is built with the current activity and the same params object that
        // onRequestCode later writes the request code and action into.
        sendCodeService = (SmsService.SendCodeService) SmsService.createSendCodeService(getActivity(), params, 1);
        // Registering this instance routes send outcomes to onSmsResult and onSmsError.
        sendCodeService.setCallbacks(this);
    }

    /**
     * Does nothing if the activity is gone or no result was parsed, so no code is sent in that
     * case; otherwise value and action are stored in params before sendCode runs.
     */
    final void onRequestCode(SmsRequestCode smsRequestCode) {
        if (getActivity() != null && smsRequestCode != null) {
            params.requestCode.setValue(smsRequestCode.value);
            params.action = smsRequestCode.action;
            sendCodeService.sendCode();
        }
    }

    @Override
    public void onSmsResult(SmsResult result) {
        SuccessCallBacks<SmsResult> callBacks = getSuccessCallbacks();
        // A success is dropped silently once the activity is gone or no success callback is set.
        if (getActivity() != null && callBacks != null) {
            callBacks.onSuccess(result);
        }
    }

    @Override
    public boolean onSmsError(final ApiException e) {
        // Returns the failure callback's own answer when one can receive the error; with no
        // activity or no failure callback it returns true.
        FailedCallbacks exceptionCallBacks = getFailedCallbacks();
        if (getActivity() != null && exceptionCallBacks != null) {
            return exceptionCallBacks.onFailed(e, false);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void performRequest() {
        final FragmentActivity mActivity = getActivity();
        initSendCodeService();
        // A null or empty request code starts the first stage. Without an activity the code falls
        // through to direct sending, even if no request code is present.
        if (TextUtils.isEmpty(params.requestCode.getValue()) && mActivity != null) {

            needVoice = params.needVoice.getValue();

            final int codeLength = VerficationCodeLenABTestUtils.getCodeLength();
            final int otherLength = VerficationCodeLenABTestUtils.getOtherLength(params);

            // Error resume uses only PageDataYodaErrorResumeHandler, bound to this activity.
            final ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new PageDataYodaErrorResumeHandler(mActivity)).build();

            // Handlers are added in this order: the callback handler for the listed codes, then
            // the unknown-API handler built with 200, then the catch-all for other exceptions. All
            // three report to the same failed callbacks.
            final ExceptionHandler exceptionHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new CallbackExceptionHandler(mActivity, getFailedCallbacks(), 101012, 101089, 101090, 101039, 101040))
                    .add(new UnknownApiExceptionHandler(mActivity, getFailedCallbacks(), 200))
                    .add(new UnknownExceptionHandler(mActivity, getFailedCallbacks())).build();

            // The number is encrypted once here; the country code is read when the request runs.
            final String encryptedNumber = EncryptionUtils.encrypt(params.mobile.getValue().number);

            // The two strings supplied by combineLatestWithUuid become the last two arguments of
            // mobileLoginApply.
            final Observable observable = ObservableUtils.combineLatestWithUuid(new Func2() {
                        @Override
                        public Object call(Object o, Object o1) {
                            return NetUtils.getApiService().mobileLoginApply(encryptedNumber,params.mobile.getValue().countryCode, codeLength, otherLength, null, "",needVoice?1:0, (String) o, (String) o1);
                        }
                    });

            resultCallback = new PageDataPraseCallback(new SuccessCallBacks() {
                @Override
                public void onSuccess(Object result) {
                    onRequestCode((SmsRequestCode) result);
                }
            });

            // Success goes to resultCallback and then to onRequestCode, never straight to the
            // caller; the loader also gets the activity's support fragment manager.
            PassportObservableLoader.create()
                    .setExceptionHandler(exceptionHandler)
                    .setErrorResumeHandler(errorResumeHandler)
                    .setFragmentManager(mActivity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallback(resultCallback)
                    .execute();
        } else {
            // A request code is already present, or there is no activity, so only the sending
            // stage runs.
            sendCodeService.sendCode();
        }
    }

    @Override
    public void setParams(SmsParams params) {
        super.setParams(params);
    }

    public interface SmsCallbacks {
        void onSmsResult(SmsResult result);

        boolean onSmsError(ApiException e);
    }

}
