package com.meituan.passport.handler.resume;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;

import java.lang.ref.WeakReference;

import rx.Observable;

/**
 * One link of the chain that may turn a server error into a way on (a dialog, a verification, a
 * second request). A link that leaves the error returns it unchanged, and the next link is tried.
 */
public abstract class ErrorResumeHandler<T> extends Handler {

    private final WeakReference<FragmentActivity> activityRef;

    public ErrorResumeHandler(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public abstract Observable<T> errorResume(ApiException error, FragmentActivity activity);

    /** What the request goes on with after the error: the first link that takes it decides. */
    @SuppressWarnings("unchecked")
    public final Observable<T> resume(final Throwable throwable) {
        FragmentActivity activity = activityRef.get();
        if (!(throwable instanceof ApiException) || activity == null || activity.isFinishing()) {
            return Observable.error(throwable);
        }
        Observable<T> resumed = errorResume((ApiException) throwable, activity);
        if (next instanceof ErrorResumeHandler) {
            final ErrorResumeHandler<T> nextHandler = (ErrorResumeHandler<T>) next;
            resumed = resumed.onErrorResumeNext(error ->
                    error == throwable ? nextHandler.resume(throwable) : Observable.error(error));
        }
        return resumed;
    }
}
