/*
 * Logs in with a shared login parameter under the same_account scene and returns a User.
 * performRequest builds an error-resume chain and a three-step exception chain, wraps the
 * newShareLogin call in an observable, and passes them with the caller's success callbacks to
 * PassportObservableLoader. setSourceTag must be called before execute for the reopen and
 * user-lock handlers to receive a tag.
 */
package com.meituan.passport.service;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.SSOUnknownExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.resume.BindPhoneErrorResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.ReopenErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.NewSSOLoginParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

public class NewSSOLoginService extends NetWorkService<NewSSOLoginParams, User> {
    /**
     * Null until setSourceTag is called; passed as is to two resume handlers.
     */
    private String sourceTag;

    @Override
    protected void performRequest() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            // Handlers are combined in order: reopen, user lock with an empty number and code 600,
            // bind phone, then Yoda confirm, each using the same_account scene.
            ErrorResumeHandler resumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new ReopenErrorResumeHandler(fragmentActivity, getSuccessCallbacks(),
                            getExtraSuccessCallbacks(), sourceTag, "same_account", "action"))
                    .add(new UserLockErrorResumeHandler(fragmentActivity, "", 600, sourceTag,
                            "same_account", "login"))
                    .add(new BindPhoneErrorResumeHandler(fragmentActivity, "same_account"))
                    .add(new YodaConfirmErrorResumeHandler(fragmentActivity,
                            getSuccessCallbacks(), getExtraSuccessCallbacks(), "same_account", "login")).build();

            // Adds SSOUnknownExceptionHandler after the usual two, and the API handler gets code
            // 600, matching the user-lock handler.
            ExceptionHandler exceptionHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new UnknownApiExceptionHandler(fragmentActivity, getFailedCallbacks(), 600))
                    .add(new UnknownExceptionHandler(fragmentActivity, getFailedCallbacks()))
                    .add(new SSOUnknownExceptionHandler(fragmentActivity, getFailedCallbacks()))
                    .build();

            // Sends the request params, the uuid and the shareParam value, read when the
            // observable runs.
            rx.Observable netObservable = ObservableUtils.combineLatestWithUuid((uuid, nonceId) ->
                    NetUtils.getShareLoginApi().newShareLogin(params.getRequestParams(), uuid,params.shareParam.getValue()));

            // No loading text is set, and the monitor comes from createMonitor with 400.
            PassportObservableLoader.create().setErrorResumeHandler(resumeHandler)
                    .setExceptionHandler(exceptionHandler)
                    .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                    .setObservable(netObservable)
                    .setSuccessCallbacks(getSuccessCallbacks())
                    .setMonitor(MonitorFactory.createMonitor(400))
                    .load();
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

}
