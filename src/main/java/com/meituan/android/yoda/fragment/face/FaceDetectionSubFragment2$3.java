package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.CommonDialog;

/**
 * Shows the upload-failure confirm dialog, whose buttons either retry the upload or cancel
 * verification.
 */
class FaceDetectionSubFragment2$3
implements Runnable {
    final /* synthetic */ FaceDetectionSubFragment2 this$0;

    FaceDetectionSubFragment2$3(FaceDetectionSubFragment2 faceDetectionSubFragment2) {
        this.this$0 = faceDetectionSubFragment2;
    }

    @Override
    public void run() {
        // Progress is hidden even when dialogBuilder is null and no dialog appears.
        this.this$0.hideProgress();
        if (this.this$0.dialogBuilder != null) {
            // Any open dialog is dismissed before the same builder creates the new one.
            if (this.this$0.dialogBuilder.isShowing()) {
                this.this$0.dialogBuilder.dismiss();
            }
            FaceDetectionSubFragment2 faceDetectionSubFragment2 = this.this$0;
            // A title visibility of 8 equals View.GONE, so the dialog shows only the message and
            // the two buttons.
            faceDetectionSubFragment2.dialogBuilder.create(faceDetectionSubFragment2.getContext(), CommonDialog.MODE.CONFIRM)
                    .setMessage(Utils.getString(R.string.yoda_face_verify_image_upload_fail_message), 17.0f)
                    .setTitleVisibility(8)
                    .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17,
                            FaceDetectionSubFragment2$3$$Lambda$1.lambdaFactory$(this))
                    .setNegativeButton(this.this$0.negativeButtonText, 17,
                            FaceDetectionSubFragment2$3$$Lambda$2.lambdaFactory$(this))
                    .setCloseListener(null)
                    .show();
        }
    }

    // Retry: dismiss the dialog and upload again
    static void access$5500(FaceDetectionSubFragment2$3 callback) {
        callback.this$0.dialogBuilder.dismiss();
        // The flag is cleared before retryUpload runs, so that call sees no dialog showing.
        callback.this$0.dialogShowing = false;
        callback.this$0.retryUpload();
    }

    static void access$7000(FaceDetectionSubFragment2$3 callback, View view) {
        callback.this$0.dialogBuilder.dismiss();
        // As on the retry path, the flag is cleared before cancelVerify runs.
        callback.this$0.dialogShowing = false;
        callback.this$0.cancelVerify();
    }

    static void access$7100(FaceDetectionSubFragment2$3 callback, View view) {
        // The retry is posted to the handler rather than run inline, so it starts after this click
        // callback returns.
        callback.this$0.handler.post(FaceDetectionSubFragment2$3$$Lambda$3.lambdaFactory$(callback));
    }

}
