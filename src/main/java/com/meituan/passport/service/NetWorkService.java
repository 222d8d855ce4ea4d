/*
 * Base for the passport request services: it holds the request params, weak references to the
 * hosting activity or fragment, and the success, extra-success and failed callbacks set by the
 * caller. execute validates and prepares the params, then calls the subclass's performRequest,
 * which reads these fields through the getters to build its own request. The exception-handler
 * factories give subclasses ready-made chains wired to the failed callbacks. All setters must be
 * called before execute, because performRequest reads the values at that moment.
 */
package com.meituan.passport.service;

import android.view.View;

import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.request.BaseParams;

import java.lang.ref.WeakReference;

/**
 * 该类用于请求的回调管理和接口访问
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class NetWorkService<T extends BaseParams,R> implements INetWorkService<T,R> {
    /**
     * Set through setParams; must be non-null before execute, which calls isValid on it.
     */
    protected T params;
    /**
     * Weak references keep the screen from being held in memory by the service; getActivity and
     * getFragment return null once they are cleared.
     */
    private WeakReference<FragmentActivity>  activityRef;
    private WeakReference<Fragment> fragmentRef;
    private SuccessCallBacks<R> successCallbacks;
    private SuccessCallBacks extraSuccessCallbacks;
    private FailedCallbacks failedCallbacks;

    @Override
    public void execute() {
        // Invalid params stop the call silently: performRequest does not run and no callback is
        // invoked here.
        if (params.isValid()) {
            params.prepare();
            performRequest();
        }
    }

    protected abstract void performRequest();

    /**
     * Each factory chains UnknownApiExceptionHandler before UnknownExceptionHandler, both given
     * the failed callbacks read at build time; the WithCode variants also pass a code, and
     * WithCodeAndMessage a message, to the API handler.
     */
    protected ExceptionHandler createFragmentExceptionHandler(Fragment fragment) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(fragment, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(fragment, getFailedCallbacks()))
                .build();
    }

    protected ExceptionHandler createFragmentExceptionHandlerWithCode(Fragment fragment, int code) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(fragment, getFailedCallbacks(), code))
                .add(new UnknownExceptionHandler(fragment, getFailedCallbacks()))
                .build();
    }

    protected ExceptionHandler createActivityExceptionHandler(FragmentActivity fragmentActivity) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(fragmentActivity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(fragmentActivity, getFailedCallbacks()))
                .build();
    }

    protected ExceptionHandler createActivityExceptionHandlerWithCode(FragmentActivity fragmentActivity, int code) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(fragmentActivity, getFailedCallbacks(), code))
                .add(new UnknownExceptionHandler(fragmentActivity, getFailedCallbacks()))
                .build();
    }

    protected ExceptionHandler createActivityExceptionHandlerWithCodeAndMessage(FragmentActivity fragmentActivity, int code, String message) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(fragmentActivity, getFailedCallbacks(), code, message))
                .add(new UnknownExceptionHandler(fragmentActivity, getFailedCallbacks()))
                .build();
    }

    /**
     * Prefers the activity from setActivity; only when none was set does it fall back to the
     * fragment's activity, and only while that fragment is added. Example: if both were set and
     * the activity has been collected, the result is null even though the fragment is alive.
     */
    protected FragmentActivity getActivity() {
        FragmentActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        } else if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                activity = fragment.getActivity();
            }
        }
        // A finishing activity counts as absent, so subclasses that check for null skip their
        // request.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return null;
    }

    /**
     * Gives the fragment only while it is attached; a collected or detached fragment yields null.
     */
    protected Fragment getFragment() {
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void setActivity(FragmentActivity fragmentActivity) {
        activityRef = new WeakReference<>(fragmentActivity);
    }

    @Override
    public void setSuccessCallbacks(SuccessCallBacks<R> successCallbacks){
        this.successCallbacks=successCallbacks;
    }

    @Override
    public void setFragment(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void setExtraSuccessCallbacks(SuccessCallBacks successCallbacks){
        this.extraSuccessCallbacks=successCallbacks;
    }

    public SuccessCallBacks getExtraSuccessCallbacks(){
        return this.extraSuccessCallbacks;
    }

    @Override
    public void setParams(T params){
        this.params=params;
    }

    @Override
    public void setFailedCallbacks(FailedCallbacks failedCallbacks) {
        this.failedCallbacks = failedCallbacks;
    }

    public FailedCallbacks getFailedCallbacks() {
        return failedCallbacks;
    }

    public SuccessCallBacks<R> getSuccessCallbacks(){
        return this.successCallbacks;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onResult(Object object) {

    }

    /**
     * Lets the service act as a click listener; each click re-runs execute with the current
     * params.
     */
    @Override
    public void onClick(View v) {
        execute();
    }
}
