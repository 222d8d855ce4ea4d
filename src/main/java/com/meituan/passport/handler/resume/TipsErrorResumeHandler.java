package com.meituan.passport.handler.resume;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.exception.ApiException;

import rx.Observable;

/**
 * Shared part of the links that take one type of server error and show its message in a tips
 * dialog; the request then ends with no result.
 */
abstract class TipsErrorResumeHandler<T> extends ErrorResumeHandler<T> {

    private final String errorType;

    TipsErrorResumeHandler(FragmentActivity activity, String errorType) {
        super(activity);
        this.errorType = errorType;
    }

    @Override
    public Observable<T> errorResume(ApiException error, FragmentActivity activity) {
        if (!TextUtils.equals(errorType, error.type)) {
            return Observable.error(error);
        }
        AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(error.getMessage())
                .show(activity.getSupportFragmentManager(), errorType);
        return Observable.empty();
    }
}
