package com.meituan.epassport.base;

import android.view.View;

/**
 * Base of the account SDK's full-screen dialogs (weak password, sensitive info, SSO). T is the
 * data its presenter loads, U the result handed back through the DialogListener that
 * DialogFragmentProvider sets before showing it.
 */
public abstract class SimpleDialogFragment<T, U> extends BaseDialogFragment implements ViewControllerOwner<T> {

    public interface DialogListener<U> {
        void onChanged(U result);
    }

    protected DialogListener<U> dialogListener;

    public void setDialogListener(DialogListener<U> dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * The subclasses inflate their own view in onCreateView, so there is nothing to attach here.
     */
    @Override
    public void attachView(View view) {
    }

    /**
     * 0: no layout of its own; the subclass's onCreateView supplies the view.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void showProgress() {
        // loadingProvider exists only once the view is created.
        if (loadingProvider != null) {
            loadingProvider.toggleLoading(true);
        }
    }

    @Override
    public void hideProgress() {
        if (loadingProvider != null) {
            loadingProvider.toggleLoading(false);
        }
    }
}
