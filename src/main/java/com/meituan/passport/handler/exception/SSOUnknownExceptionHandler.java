package com.meituan.passport.handler.exception;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;

/**
 * Last link of the shared-account sign-in chain: whatever is left reaches the failed callbacks
 * as it is.
 */
public class SSOUnknownExceptionHandler extends BaseExceptionHandler {

    public SSOUnknownExceptionHandler(FragmentActivity activity, FailedCallbacks failedCallbacks) {
        super(activity, failedCallbacks);
    }

    @Override
    protected Throwable handleException(Throwable throwable) {
        report(throwable instanceof ApiException ? (ApiException) throwable
                : new ApiException(throwable.getMessage(), -1, throwable.getClass().getSimpleName()));
        return null;
    }
}
