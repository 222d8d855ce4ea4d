package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;

/**
 * Replaces any visible dialog with an image-upload failure prompt offering retry or cancel. When
 * dialog is null, only the loading indicator is hidden.
 */
public class FaceDetectionLoginFragment$4 implements Runnable {
    final FaceDetectionLoginFragment this$0;

    FaceDetectionLoginFragment$4(FaceDetectionLoginFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void run() {
        this.this$0.hideLoading();
        if (this.this$0.dialog != null) {
            String title = Utils.getString(R.string.yoda_face_verify_image_upload_fail_message);
            if (this.this$0.dialog.isShowing()) {
                this.this$0.dialog.dismiss();
            }
            this.this$0.dialog.setMessage(title, 17.0f).setTitleVisibility(8).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, FaceDetectionLoginFragment$4$$Lambda$1.create(this)).setNegativeButton(this.this$0.cancelButtonText, 17, FaceDetectionLoginFragment$4$$Lambda$2.create(this)).setIcons(null).show();
        }
    }

    final void onRetryClick(View v) {
        this.this$0.handler.post(FaceDetectionLoginFragment$4$$Lambda$3.create(this));
    }

    final void retryUpload() {
        this.this$0.dialog.dismiss();
        this.this$0.dialogShowing = false;
        this.this$0.retry();
    }

    /**
     * Exits without calling resultListener, unlike the cancel paths in the prompt-request
     * listener.
     */
    final void onCancelClick(View view) {
        this.this$0.dialog.dismiss();
        this.this$0.dialogShowing = false;
        this.this$0.exit(this.this$0.cancelResult);
    }
}
