/*
 * Shows the retry layout with two buttons, retry and exit. Each button goes through
 * BaseDialog.dismissOnClick, so the dialog closes first and then calls the matching listener
 * method.
 */
package com.meituan.sankuai.mtnavisdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.meituan.sankuai.mtnavisdk.base.BaseDialog;
import com.meituan.sankuai.navisdk.api.R;

/**
 * Shown when the route for the navigation could not be calculated: the user retries or leaves.
 * Either button closes the dialog before telling the listener.
 */
public class LoadingRetryDialog extends BaseDialog {
    /**
     * Read at click time, so it may be set after the dialog is shown; with none set, a button only
     * closes the dialog.
     */
    private OnLoadingRetryListener retryListener;

    public LoadingRetryDialog(@NonNull Context context, int themeResId, @NonNull ILifeCycleProxy lifeCycleProxy) {
        super(context, themeResId, lifeCycleProxy);
    }

    public void setRetryListener(OnLoadingRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches do not close it, so the user has to choose one of the two
        // buttons.
        setCancelable(false);
        setContentView(R.layout.mtnv_dialog_loading_retry);
        dismissOnClick(R.id.mtnv_btn_loading_retry, () -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        dismissOnClick(R.id.mtnv_btn_loading_exit, () -> {
            if (retryListener != null) {
                retryListener.onExit();
            }
        });
    }

    public interface OnLoadingRetryListener {
        void onRetry();

        void onExit();
    }
}
