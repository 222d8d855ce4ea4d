package com.meituan.passport.handler.exception;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;

import java.lang.ref.WeakReference;

/**
 * Shared part of the handlers that report to the failed callbacks: the screen it shows on (an
 * activity, or a fragment while it is added) and the message shown when the callback leaves it.
 */
abstract class BaseExceptionHandler extends ExceptionHandler {

    private final WeakReference<FragmentActivity> activityRef;
    private final WeakReference<Fragment> fragmentRef;
    protected final FailedCallbacks failedCallbacks;

    BaseExceptionHandler(FragmentActivity activity, FailedCallbacks failedCallbacks) {
        activityRef = new WeakReference<>(activity);
        fragmentRef = null;
        this.failedCallbacks = failedCallbacks;
    }

    BaseExceptionHandler(Fragment fragment, FailedCallbacks failedCallbacks) {
        activityRef = null;
        fragmentRef = new WeakReference<>(fragment);
        this.failedCallbacks = failedCallbacks;
    }

    protected Context getContext() {
        if (activityRef != null) {
            FragmentActivity activity = activityRef.get();
            return activity == null || activity.isFinishing() ? null : activity;
        }
        Fragment fragment = fragmentRef.get();
        return fragment != null && fragment.isAdded() ? fragment.getActivity() : null;
    }

    /** Hands the error to the failed callbacks, and shows its message unless they took it. */
    protected void report(ApiException e) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean show = failedCallbacks == null || failedCallbacks.onFailed(e, true);
        if (show && !TextUtils.isEmpty(e.getMessage())) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
