package com.meituan.passport.handler.exception;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;

/**
 * Takes a server error that asks for a verification first: one whose data carries the
 * verification's request code, which goes to the callback.
 */
public class YodaRequestCodeHandler extends ExceptionHandler {

    public interface RequestCodeCallback {
        void onRequestCode(String requestCode);
    }

    private final FragmentActivity activity;
    private final RequestCodeCallback callback;

    public YodaRequestCodeHandler(FragmentActivity activity, RequestCodeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Throwable handleException(Throwable throwable) {
        if (throwable instanceof ApiException && activity != null && !activity.isFinishing()) {
            String requestCode = ((ApiException) throwable).getDataString("requestCode");
            if (requestCode != null) {
                callback.onRequestCode(requestCode);
                return null;
            }
        }
        return throwable;
    }
}
