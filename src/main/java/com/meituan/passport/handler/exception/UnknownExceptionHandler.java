/*
 * Catches every error that is not an ApiException and reports it as an ApiException carrying the
 * network error text, code -1 and the error's simple class name as its type. Server errors pass on
 * to the next link.
 */
package com.meituan.passport.handler.exception;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.utils.Utils;

/**
 * Takes any other error (no network, a bad answer): reported as the network error message, with
 * code -1.
 */
public class UnknownExceptionHandler extends BaseExceptionHandler {

    public UnknownExceptionHandler(FragmentActivity activity, FailedCallbacks failedCallbacks) {
        super(activity, failedCallbacks);
    }

    public UnknownExceptionHandler(Fragment fragment, FailedCallbacks failedCallbacks) {
        super(fragment, failedCallbacks);
    }

    @Override
    protected Throwable handleException(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return throwable;
        }
        Context context = getContext();
        if (context != null) {
            // For example, a SocketTimeoutException yields type "SocketTimeoutException". When the
            // screen is gone nothing is shown, but the error is still consumed.
            report(new ApiException(Utils.getString(context, R.string.passport_tips_io_error), -1, throwable.getClass().getSimpleName()));
        }
        return null;
    }
}
