/*
 * Reopens an account using the single string parameter in its params and returns a User. The first
 * request sends empty verification values; a YodaSuccessCallbacks handed to the Yoda SDK resume
 * handler rebuilds the same request with a code and token once onConfirmed is called. The
 * constructor fixes the number, country code, tag, scene and source given to the resume handlers,
 * and performRequest wires everything into PassportObservableLoader with the reopen loading text.
 */
package com.meituan.passport.service;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyVerifyErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmSDKErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

public class ReopenLoginService extends NetWorkService<OneParam<String>, User> {

    private String scene;
    private String source;
    /**
     * Number, country code and tag may be null; they are forwarded unchanged to the user-lock and
     * identity-verify handlers.
     */
    @Nullable
    private String countryCode;
    @Nullable
    private String number;
    @Nullable
    private String tag;

    public ReopenLoginService(String number, String countryCode, String tag, String scene, String source) {
        this.number = number;
        this.countryCode = countryCode;
        this.tag = tag;
        this.scene = scene;
        this.source = source;
    }

    @Override
    protected void performRequest() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        // First attempt: the two empty strings leave the verification code and token blank, and
        // only the nonceId, not the uuid, is sent.
        Observable netObservable =
                ObservableUtils.combineLatestWithUuid(new Func2<String, String, Observable<User>>() {
                    @Override
                    public Observable<User> call(String uuid, String nonceId) {
                        return NetUtils.getAccountApi().userReopen(params.getRequestParams(), params.param.getValue(), "",
                                "", nonceId);
                    }
                });

        // Retry path: repeats the reopen call with the same params plus the yodaCode and yodaToken
        // passed to onConfirmed.
        YodaConfirmSDKErrorResumeHandler.YodaSuccessCallbacks yodaSuccessCallbacks = new YodaConfirmSDKErrorResumeHandler.YodaSuccessCallbacks<User>() {
            @Override
            public Observable<User> onConfirmed(String yodaCode, String yodaToken) {
                return ObservableUtils.combineLatestWithUuid(new Func2<String, String, Observable<User>>() {
                    @Override
                    public Observable<User> call(String uuid, String nonceId) {
                        return NetUtils.getAccountApi().userReopen(params.getRequestParams(), params.param.getValue(), yodaCode,
                                yodaToken, nonceId);
                    }
                });
            }
        };

        // Chain order: Yoda SDK confirm, user lock with code 100, identity verify, then Yoda
        // confirm, all using the constructor's scene and source.
        ErrorResumeHandler resumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                .add(new YodaConfirmSDKErrorResumeHandler<>(fragmentActivity, yodaSuccessCallbacks, scene, source))
                .add(new UserLockErrorResumeHandler(fragmentActivity, number, 100, tag, scene, source))
                .add(new IdentifyVerifyErrorResumeHandler(fragmentActivity, number, countryCode, scene, getSuccessCallbacks(), source))
                .add(new YodaConfirmErrorResumeHandler(fragmentActivity, getSuccessCallbacks(), getExtraSuccessCallbacks(), scene, source))
                .build();
        // Uses the plain activity exception chain, so the API handler gets no code.
        PassportObservableLoader.create().setErrorResumeHandler(resumeHandler)
                .setExceptionHandler(createActivityExceptionHandler(fragmentActivity))
                .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                .setObservable(netObservable)
                .setSuccessCallbacks(getSuccessCallbacks())
                .setLoadingText(com.meituan.passport.R.string.passport_reopen_loading)
                .load();
    }

}
