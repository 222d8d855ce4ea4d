package com.meituan.passport.handler.resume;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.utils.LoganManager;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Takes the error that asks for a verification (its data carries a request code) and starts it.
 * Passed, the request ends with no result and the user signs in again; cancelled or failed, it
 * ends with an error of code 2 or 3.
 */
public class YodaConfirmErrorResumeHandler<T> extends ErrorResumeHandler<T> {

    private final String loginType;
    private final String loginSource;

    public YodaConfirmErrorResumeHandler(FragmentActivity activity, SuccessCallBacks<T> successCallBacks,
                                         SuccessCallBacks extraSuccessCallbacks, String loginType, String loginSource) {
        super(activity);
        this.loginType = loginType;
        this.loginSource = loginSource;
    }

    @Override
    public Observable<T> errorResume(ApiException error, FragmentActivity activity) {
        String requestCode = error.getDataString("requestCode");
        if (requestCode == null) {
            return Observable.error(error);
        }
        PublishSubject<T> result = PublishSubject.create();
        YodaConfirm.getInstance(activity, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                LoganManager.logMessage("YodaConfirmErrorResumeHandler", loginType + ", " + loginSource, "passed");
                result.onCompleted();
            }

            @Override
            public void onCancel(String requestCode) {
                result.onError(new ApiException("", 2, ""));
            }

            @Override
            public void onError(String requestCode, Error yodaError) {
                result.onError(new ApiException(yodaError == null ? "" : yodaError.message, 3, ""));
            }
        }).startConfirm(requestCode);
        return result;
    }
}
