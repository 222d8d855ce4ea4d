/*
 * Wraps one indeterminate ProgressDialog built from the given context, which toggleLoading shows
 * or dismisses.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingProvider {
    private ProgressDialog progressDialog;

    public LoadingProvider(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        // The back key can cancel the dialog but a touch outside cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.epassport_dialog_loading));
    }

    /**
     * Synchronized, and it checks isShowing first, so repeating a call with the same flag does
     * nothing.
     */
    public synchronized void toggleLoading(boolean isShow) {
        if (isShow && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (!isShow && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
