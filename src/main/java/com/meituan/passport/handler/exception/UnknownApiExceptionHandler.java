/*
 * Placed late in a chain. For a server error it logs the error under apiCode through
 * ExceptionMonitor, then passes it to report, and it always consumes the error, so no link after
 * it sees an ApiException. Other errors pass through untouched.
 */
package com.meituan.passport.handler.exception;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;

/**
 * Takes every server error (ApiException): records it under the request's API code, then reports
 * it to the failed callbacks. A default message stands in where the server gave none.
 */
public class UnknownApiExceptionHandler extends BaseExceptionHandler {

    /**
     * Is -1 when no code is given; it only labels the log entry.
     */
    private final int apiCode;
    private final String defaultMessage;

    public UnknownApiExceptionHandler(FragmentActivity activity, FailedCallbacks failedCallbacks) {
        this(activity, failedCallbacks, -1, null);
    }

    public UnknownApiExceptionHandler(FragmentActivity activity, FailedCallbacks failedCallbacks, int apiCode) {
        this(activity, failedCallbacks, apiCode, null);
    }

    public UnknownApiExceptionHandler(FragmentActivity activity, FailedCallbacks failedCallbacks, int apiCode, String defaultMessage) {
        super(activity, failedCallbacks);
        this.apiCode = apiCode;
        this.defaultMessage = defaultMessage;
    }

    public UnknownApiExceptionHandler(Fragment fragment, FailedCallbacks failedCallbacks) {
        this(fragment, failedCallbacks, -1);
    }

    /**
     * The fragment constructors set no default message.
     */
    public UnknownApiExceptionHandler(Fragment fragment, FailedCallbacks failedCallbacks, int apiCode) {
        super(fragment, failedCallbacks);
        this.apiCode = apiCode;
        this.defaultMessage = null;
    }

    @Override
    protected Throwable handleException(Throwable throwable) {
        if (!(throwable instanceof ApiException)) {
            return throwable;
        }
        ApiException e = (ApiException) throwable;
        // ApiException's message, code and type are fixed at construction, so a message is added
        // by building a new exception with the same code, type and data. For example, an
        // empty-message error with code 101 becomes one with the default text and code 101.
        if (TextUtils.isEmpty(e.getMessage()) && !TextUtils.isEmpty(defaultMessage)) {
            ApiException withMessage = new ApiException(defaultMessage, e.code, e.type);
            withMessage.data = e.data;
            e = withMessage;
        }
        ExceptionMonitor.getInstance().reportApiException(apiCode, e);
        // report does nothing once the screen is gone, yet the error is still consumed.
        report(e);
        return null;
    }
}
