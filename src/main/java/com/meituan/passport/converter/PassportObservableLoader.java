/*
 * A builder that runs one request: the setters store the parts, then load (or its alias execute)
 * subscribes once. The request runs on the io scheduler. Its error first goes through the
 * error-resume chain on the main thread, and whatever comes out reaches the success callback or
 * the exception chain, with the optional monitor told first. showLoading and hideLoading share
 * only the fragment manager, because the dialog is found again by its tag.
 */
package com.meituan.passport.converter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meituan.passport.R;
import com.meituan.passport.exception.monitor.IMonitor;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs one sign-in request: shows a loading dialog while it runs (where a fragment manager is
 * given), lets the error-resume chain turn an error into a way on, and hands the first result to
 * the success callback or the error to the exception chain, on the main thread.
 */
public class PassportObservableLoader<T> {

    /**
     * Links the dialog that showLoading shows to the one hideLoading looks up and dismisses.
     */
    private static final String LOADING_TAG = "passport_loading";

    private Observable<T> observable;
    private SuccessCallBacks<T> successCallBacks;
    private ExceptionHandler exceptionHandler;
    private ErrorResumeHandler<T> errorResumeHandler;
    private FragmentManager fragmentManager;
    private IMonitor<T> monitor;
    /**
     * String resource id of the dialog text, used only when a fragment manager is set.
     */
    private int loadingText = R.string.passport_loading;

    public static <T> PassportObservableLoader<T> create() {
        return new PassportObservableLoader<>();
    }

    public PassportObservableLoader<T> setObservable(Observable<T> observable) {
        this.observable = observable;
        return this;
    }

    public PassportObservableLoader<T> setSuccessCallback(SuccessCallBacks<T> successCallBacks) {
        this.successCallBacks = successCallBacks;
        return this;
    }

    public PassportObservableLoader<T> setSuccessCallbacks(SuccessCallBacks<T> successCallBacks) {
        return setSuccessCallback(successCallBacks);
    }

    public PassportObservableLoader<T> setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    public PassportObservableLoader<T> setErrorResumeHandler(ErrorResumeHandler<T> errorResumeHandler) {
        this.errorResumeHandler = errorResumeHandler;
        return this;
    }

    public PassportObservableLoader<T> setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public PassportObservableLoader<T> setMonitor(IMonitor<T> monitor) {
        this.monitor = monitor;
        return this;
    }

    public PassportObservableLoader<T> setLoadingText(int loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    public void execute() {
        load();
    }

    /**
     * first() keeps only the first item, so a request that completes empty errors with
     * NoSuchElementException instead. onErrorResumeNext runs on the main thread so resume links
     * can show UI, and with no resume handler the error passes on unchanged.
     */
    public void load() {
        showLoading();
        observable.first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(error -> errorResumeHandler != null ? errorResumeHandler.resume(error) : Observable.error(error))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Where a resume link returns an empty Observable, as ReopenErrorResumeHandler
                    // does, neither this branch nor the error branch runs; only the completion
                    // action closes the dialog.
                    hideLoading();
                    if (monitor != null) {
                        monitor.reportUser(result);
                    }
                    if (successCallBacks != null) {
                        successCallBacks.onSuccess(result);
                    }
                }, error -> {
                    hideLoading();
                    if (monitor != null) {
                        monitor.reportError(error);
                    }
                    // With no exception handler, the error goes no further than the monitor.
                    if (exceptionHandler != null) {
                        exceptionHandler.handle(error);
                    }
                }, this::hideLoading);
    }

    /**
     * Showing a fragment after its manager's state is saved throws IllegalStateException, so in
     * that case no dialog is shown and the request still runs.
     */
    private void showLoading() {
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            LoadingDialogFragment.newInstance(loadingText).show(fragmentManager, LOADING_TAG);
        }
    }

    /**
     * dismissAllowingStateLoss closes the dialog even after the state is saved; a destroyed
     * manager is left alone.
     */
    private void hideLoading() {
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(LOADING_TAG);
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    /** The loading dialog: a spinner and the request's loading text. */
    public static class LoadingDialogFragment extends DialogFragment {

        /**
         * The text id goes in the arguments so a recreated fragment still has it;
         * setCancelable(false) keeps back presses and outside touches from closing the dialog
         * while the request runs.
         */
        static LoadingDialogFragment newInstance(int text) {
            Bundle arguments = new Bundle();
            arguments.putInt("text", text);
            LoadingDialogFragment fragment = new LoadingDialogFragment();
            fragment.setArguments(arguments);
            fragment.setCancelable(false);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            // requireArguments throws when the fragment was made without newInstance.
            dialog.setMessage(getString(requireArguments().getInt("text")));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
