package com.meituan.passport.handler.resume;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.YodaResult;

import rx.Observable;

/**
 * Takes the error that answers a code request with a verification page to go through: its data
 * (the request code and action) becomes the request's result.
 */
public class PageDataYodaErrorResumeHandler extends ErrorResumeHandler<YodaResult> {

    public PageDataYodaErrorResumeHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Observable<YodaResult> errorResume(ApiException error, FragmentActivity activity) {
        String requestCode = error.getDataString("requestCode");
        if (requestCode == null) {
            return Observable.error(error);
        }
        YodaResult result = new YodaResult();
        result.requestCode = requestCode;
        result.data = error.data;
        return Observable.just(result);
    }
}
