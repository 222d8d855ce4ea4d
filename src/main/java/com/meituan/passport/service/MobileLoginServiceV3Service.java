/*
 * Logs a user in, or signs them up, with a mobile number and an SMS code that has already been
 * verified, and returns a User. performRequest checks its inputs, chooses success callbacks,
 * builds a chain of error-resume handlers, then hands a network observable to
 * PassportObservableLoader to run. The SmsResult given to the constructor drives the request
 * through its response code, and drives the loading text and monitor through its action.
 */
package com.meituan.passport.service;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyVerifyErrorResumeHandler;
import com.meituan.passport.handler.resume.ReopenErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.successcallback.DynamicLoginSuccessCallback;
import com.meituan.passport.utils.LoginDynamicConfigUtil;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

public class MobileLoginServiceV3Service extends NetWorkService<DynamicLoginParams, User> {

    /**
     * The request only proceeds when this is an SmsVerifyResult, whose responseCode is sent with
     * the login call.
     */
    SmsResult smsResult;
    private String sourceTag;

    public MobileLoginServiceV3Service(SmsResult smsResult, String source) {
        this.smsResult = smsResult;
        this.sourceTag = source;
    }

    @Override
    protected void performRequest() {
        SuccessCallBacks successCallBacks = getSuccessCallbacks();
        FragmentActivity fragmentActivity = getActivity();
        // Read once and captured by the request lambda: when true the page source is sent as a
        // string, otherwise an empty string.
        boolean isMobileLogin = PassportConfig.paramsWithPageSource();
        // Nothing is sent when the activity is gone or finishing, or when there is no verified SMS
        // result.
        if (fragmentActivity == null || smsResult == null || !(smsResult instanceof SmsVerifyResult)) {
            return;
        }
        // Without caller-supplied callbacks, a DynamicLoginSuccessCallback is built from the SMS
        // action, with its toast turned off.
        if (successCallBacks == null) {
            int type = smsResult.action;
            successCallBacks = new DynamicLoginSuccessCallback(fragmentActivity, type);
            ((DynamicLoginSuccessCallback) successCallBacks).setShowToast(false);
        }
        params.prepare();
        ErrorResumeHandler errorResumeHandler;
        // With a needIdentifyConfirm extra, the identity-verify handler also gets the mobile
        // number, country code, dynamic scene and success callbacks; otherwise only the activity
        // and source.
        if (params.getExtra("needIdentifyConfirm") != null) {
            String number = params.mobile.getValue().number;
            String countryCode = params.mobile.getValue().countryCode;
            errorResumeHandler = new IdentifyVerifyErrorResumeHandler(fragmentActivity, number, countryCode, "dynamic", getSuccessCallbacks(), params.getSource());
        } else {
            errorResumeHandler = new IdentifyVerifyErrorResumeHandler(fragmentActivity, params.getSource());
        }
        // Combines the reopen, user-lock, identity-verify and Yoda-confirm handlers in that order;
        // the user-lock handler gets code 200, the same code given to the exception handler below.
        ErrorResumeHandler resumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                .add(new ReopenErrorResumeHandler(fragmentActivity, getSuccessCallbacks(), getExtraSuccessCallbacks(),
                        params.mobile, sourceTag, "dynamic", params.getSource()))
                .add(new UserLockErrorResumeHandler(fragmentActivity, params.mobile.getValue().number, 200, sourceTag, "dynamic", params.getSource()))
                .add(errorResumeHandler)
                .add(new YodaConfirmErrorResumeHandler(fragmentActivity, getSuccessCallbacks(),
                        getExtraSuccessCallbacks(), "dynamic", params.getSource())).build();
        String loginConfig = LoginDynamicConfigUtil.getInstance().getConfig("sms_login");
        rx.Observable netObservable = ObservableUtils.combineLatestWithUuid((uuid, nonceId) ->
                NetUtils.getMobileLoginApi().mobileLoginv3(params.getRequestParams(), ((SmsVerifyResult) smsResult).responseCode, uuid, nonceId, isMobileLogin ? String.valueOf(PassportConfig.getPageSource()) : "", loginConfig));
        // Example: action 3 creates the dynamic monitor with true and shows the signup loading
        // text; any other action passes false and shows the login text.
        PassportObservableLoader.create()
                .setErrorResumeHandler(resumeHandler)
                .setExceptionHandler(createActivityExceptionHandlerWithCode(fragmentActivity, 200))
                .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                .setObservable(netObservable)
                .setSuccessCallbacks(successCallBacks)
                .setMonitor((MonitorFactory.createDynamicMonitor(smsResult.action == 3)))
                .setLoadingText(smsResult.action == 3 ? com.meituan.passport.R.string.passport_signup_loading : com.meituan.passport.R.string.passport_login_loading)
                .load();
    }
}
