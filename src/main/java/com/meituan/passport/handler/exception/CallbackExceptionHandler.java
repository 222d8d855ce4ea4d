/*
 * Consumes the server errors whose code is in the list. It tells the failed callbacks with
 * showMessage false and shows nothing itself. Any other error goes on to the next link, and so
 * does every error when no callbacks are set.
 */
package com.meituan.passport.handler.exception;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;

/**
 * Hands the server errors with the given codes to the failed callbacks alone; the caller shows
 * them its own way.
 */
public class CallbackExceptionHandler extends BaseExceptionHandler {

    private final int[] codes;

    public CallbackExceptionHandler(FragmentActivity activity, FailedCallbacks failedCallbacks, int... codes) {
        super(activity, failedCallbacks);
        this.codes = codes;
    }

    @Override
    protected Throwable handleException(Throwable throwable) {
        if (throwable instanceof ApiException && failedCallbacks != null) {
            ApiException e = (ApiException) throwable;
            // An empty code list matches nothing. A matched error is consumed even when the screen
            // is gone, and in that case the callbacks are not called.
            for (int code : codes) {
                if (code == e.code) {
                    if (getContext() != null) {
                        failedCallbacks.onFailed(e, false);
                    }
                    return null;
                }
            }
        }
        return throwable;
    }
}
