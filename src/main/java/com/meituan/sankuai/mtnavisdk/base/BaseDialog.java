package com.meituan.sankuai.mtnavisdk.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;

/**
 * The navigation page's dialogs: each closes itself when the page it belongs to is destroyed;
 * subclasses apply day/night mode to their own views.
 */
public class BaseDialog extends Dialog {

    /**
     * The page this dialog belongs to; dialogs opened from this one are handed the same page.
     */
    protected final ILifeCycleProxy lifeCycleProxy;

    /**
     * Closes the dialog; the report dialogs post it to close themselves when left untouched.
     */
    protected final Runnable dismissRunnable = () -> {
        if (isShowing()) {
            dismiss();
        }
    };

    private final ILifeCycleProxy.ILifeCycleListener pageListener = new ILifeCycleProxy.ILifeCycleListener() {
        @Override
        public void onDestroy() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public BaseDialog(Context context, ILifeCycleProxy lifeCycleProxy) {
        super(context);
        this.lifeCycleProxy = lifeCycleProxy;
    }

    public BaseDialog(Context context, int themeResId, ILifeCycleProxy lifeCycleProxy) {
        super(context, themeResId);
        this.lifeCycleProxy = lifeCycleProxy;
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                      ILifeCycleProxy lifeCycleProxy) {
        super(context, cancelable, cancelListener);
        this.lifeCycleProxy = lifeCycleProxy;
    }

    /**
     * Hides the soft keyboard that a text field of this dialog opened.
     */
    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A click on the view closes the dialog, then runs the action, if there is one.
     */
    protected void dismissOnClick(int viewId, Runnable action) {
        findViewById(viewId).setOnClickListener(v -> {
            dismiss();
            if (action != null) {
                action.run();
            }
        });
    }

    /** Subclasses restyle their own views; the base dialog has none. */
    public void setDayNightMode(boolean night) {
    }

    @Override
    public void show() {
        super.show();
        if (lifeCycleProxy != null) {
            lifeCycleProxy.registerListener(pageListener);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (lifeCycleProxy != null) {
            lifeCycleProxy.unregisterListener(pageListener);
        }
    }
}
