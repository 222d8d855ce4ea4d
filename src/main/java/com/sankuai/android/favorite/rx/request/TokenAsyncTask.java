/*
 * Base async task that holds its Activity weakly and intercepts success. When the task has
 * recorded a UserLockedErrorException, super.onSuccess is skipped. The shared handler in
 * FavoriteSingleton is called instead, and then onFinally runs.
 */
package com.sankuai.android.favorite.rx.request;

import android.app.Activity;

import com.sankuai.android.favorite.rx.config.FavoriteSingleton;
import com.sankuai.android.spawn.task.AbstractModelAsyncTask;
import com.sankuai.model.userlocked.UserLockedErrorException;

import java.lang.ref.WeakReference;

/**
 * 支持Token的异步处理类
 */
public abstract class TokenAsyncTask<T> extends AbstractModelAsyncTask<T> {

    /**
     * Weak, so a destroyed Activity can still be garbage-collected while the task runs;
     * getActivity then returns null.
     */
    private WeakReference<Activity> activityRef;

    public TokenAsyncTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * If the Activity is gone, the handler call is skipped, but finishAsync still runs.
     */
    protected void handleUserLockedError(Exception e) {
        Activity activity = getActivity();
        if (activity != null) {
            FavoriteSingleton.userLockedExceptionHandler.handleUserLocked(activity, e);
        }

        finishAsync();
    }

    @Override
    public void onSuccess(final T favoriteResult) {
        if (getException() instanceof UserLockedErrorException) {
            handleUserLockedError(getException());
            return;
        }
        super.onSuccess(favoriteResult);
    }

    protected Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    protected void finishAsync() {
        onFinally();
    }
}
