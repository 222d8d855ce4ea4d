/*
 * A resume link that acts when the error's data holds a ticket: it starts a ReopenLoginService
 * with that ticket and the sign-in's callbacks, and ends the first request empty. Without a ticket
 * it returns the same error, and ErrorResumeHandler's identity check then hands that error to the
 * next link.
 */
package com.meituan.passport.handler.resume;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.pojo.request.Param;
import com.meituan.passport.service.ReopenLoginService;

import rx.Observable;

/**
 * Takes the error of a closed account that may be opened again (its data carries the reopen
 * ticket): reopens it, and the reopened user goes to the sign-in's success callbacks.
 */
public class ReopenErrorResumeHandler<T> extends ErrorResumeHandler<T> {

    private final SuccessCallBacks successCallBacks;
    private final SuccessCallBacks extraSuccessCallbacks;
    /**
     * Optional source of the phone number and country code; it is read only when the error
     * arrives.
     */
    private final Param<Mobile> mobile;
    private final String tag;
    private final String loginType;
    private final String loginSource;

    public ReopenErrorResumeHandler(FragmentActivity activity, SuccessCallBacks successCallBacks,
                                    SuccessCallBacks extraSuccessCallbacks, String tag, String loginType, String loginSource) {
        this(activity, successCallBacks, extraSuccessCallbacks, null, tag, loginType, loginSource);
    }

    public ReopenErrorResumeHandler(FragmentActivity activity, SuccessCallBacks successCallBacks,
                                    SuccessCallBacks extraSuccessCallbacks, Param<Mobile> mobile, String tag,
                                    String loginType, String loginSource) {
        super(activity);
        this.successCallBacks = successCallBacks;
        this.extraSuccessCallbacks = extraSuccessCallbacks;
        this.mobile = mobile;
        this.tag = tag;
        this.loginType = loginType;
        this.loginSource = loginSource;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Observable<T> errorResume(ApiException error, FragmentActivity activity) {
        String ticket = error.getDataString("ticket");
        // The error is returned as it is, not wrapped, so the chain recognises it as untouched.
        if (ticket == null) {
            return Observable.error(error);
        }
        // With no mobile param, or a param with no value, the service gets a null number and
        // country code.
        Mobile number = mobile == null ? null : mobile.getValue();
        ReopenLoginService service = new ReopenLoginService(number == null ? null : number.number,
                number == null ? null : number.countryCode, tag, loginType, loginSource);
        service.setActivity(activity);
        service.setParams(new OneParam<>(ticket));
        service.setSuccessCallbacks(successCallBacks);
        service.setExtraSuccessCallbacks(extraSuccessCallbacks);
        // The service runs on its own; its outcome does not flow back through the Observable
        // returned here.
        service.execute();
        // Completing empty means the loader runs neither its success callback nor its error
        // callback, only its completion action.
        return Observable.empty();
    }
}
