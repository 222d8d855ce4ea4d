package com.meituan.android.yoda.fragment;

import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.FeLiveType;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for the prompt request. On success it copies prompt settings into the fragment and
 * schedules the preview; on failure it picks one of three dialogs.
 */
public class FaceDetectionLoginFragment$3 implements IRequestListener<YodaResult> {
    final FaceDetectionLoginFragment this$0;

    FaceDetectionLoginFragment$3(FaceDetectionLoginFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onSuccess(String requestCode, @NonNull YodaResult result) {
        this.this$0.hideLoading();
        // A null data map skips all parsing. The preview is still scheduled if specifiedAction was
        // already positive.
        if (result.data != null) {
            Map promptMap = (Map) result.data.get("prompt");
            JSONObject prompt = new JSONObject(promptMap);
            // One JSONException stops every later field from being read. Fields parsed before it
            // keep their new values.
            try {
                if (prompt.has("specified")) {
                    this.this$0.specifiedAction = prompt.getInt("specified");
                }
                if (prompt.has("faceAction")) {
                    // read but not used
                    prompt.getInt("faceAction");
                }
                if (prompt.has("s3")) {
                    String s3 = prompt.getString("s3");
                    if (s3 != null) {
                        // The s3 string is decrypted using the request code before it is parsed as
                        // S3Parameter.
                        String mk = NineDiagramEncryption.decrypt(s3, requestCode);
                        this.this$0.s3Parameter = new Gson().fromJson(mk, S3Parameter.class);
                    }
                }
                if (prompt.has("livenessAction")) {
                    // A malformed list is only logged. For example, "1,x" leaves livenessActions
                    // as [1, 0] and setActionSeq is never called.
                    try {
                        String[] actionArray = prompt.getString("livenessAction").split(",");
                        this.this$0.livenessActions = new int[actionArray.length];
                        for (int i = 0; i < actionArray.length; i++) {
                            this.this$0.livenessActions[i] = Integer.parseInt(actionArray[i]);
                        }
                        this.this$0.faceDetectionView.setActionSeq(this.this$0.livenessActions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (prompt.has("returnImage")) {
                    // The value is read as a double and truncated, so 1.9 becomes 1.
                    this.this$0.returnImage = ((Double) prompt.getDouble("returnImage")).intValue();
                }
                if (prompt.has("videoRecord")) {
                    // A non-integer value falls back to 0, which turns video recording off.
                    int i2 = 0;
                    try {
                        i2 = prompt.getInt("videoRecord");
                    } catch (Exception e2) {
                    }
                    this.this$0.faceDetectionView.videoRecord = i2 > 0;
                }
                // Failures in decrypting or parsing the image key are swallowed so the rest of the
                // prompt still applies. aesKeys keeps its earlier value.
                try {
                    if (prompt.has("imageSecretKey")) {
                        String imageKey = NineDiagramEncryption.decrypt(prompt.getString("imageSecretKey"), requestCode);
                        if (!TextUtils.isEmpty(imageKey)) {
                            this.this$0.aesKeys = new Gson().fromJson(imageKey, AESKeys.class);
                        }
                    }
                } catch (Exception e3) {
                }
                if (prompt.has("feLiveType")) {
                    this.this$0.feLiveType = new FeLiveType(prompt.getString("feLiveType"));
                    this.this$0.faceDetectionView.setFeLiveType(this.this$0.feLiveType);
                }
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
        // Without a positive specified action nothing is scheduled, and the preview is not started
        // here.
        if (this.this$0.specifiedAction > 0) {
            this.this$0.faceDetectionView.setWhich(this.this$0.specifiedAction);
            // When liveness actions exist, the first one overrides the specified action set just
            // above.
            if (this.this$0.livenessActions == null || this.this$0.livenessActions.length <= 0) {
                this.this$0.faceDetectionView.setWhich(this.this$0.specifiedAction);
            } else {
                this.this$0.faceDetectionView.setWhich(this.this$0.livenessActions[0]);
            }
            this.this$0.handler.postDelayed(FaceDetectionLoginFragment$3$$Lambda$1.create(this), 200);
        }
    }

    /**
     * Preview failures are only logged. startTime is recorded either way.
     */
    final void startPreviewAndMarkTime() {
        try {
            this.this$0.faceDetectionView.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.this$0.startTime = System.currentTimeMillis();
    }

    /**
     * Picks one of three dialogs: one for retryable errors, one for network errors, one for
     * everything else. Icons are attached only when Strategy.needsIcons allows it.
     */
    @Override
    public void onError(String requestCode, @NonNull Error error) {
        this.this$0.hideLoading();
        List mIcons = null;
        if (Strategy.needsIcons(error.code)) {
            // A missing or empty icon list falls back to the fragment's default icons.
            if (error.icons == null || error.icons.isEmpty()) {
                mIcons = this.this$0.defaultIcons();
            } else {
                mIcons = error.icons;
            }
        }
        if (this.this$0.canRetry(requestCode, error)) {
            this.this$0.dialogShowing = true;
            this.this$0.dialog.setMessage(error.message, 17.0f).setTitleVisibility(8).setNegativeButton(this.this$0.cancelButtonText, 17, FaceDetectionLoginFragment$3$$Lambda$2.create(this, requestCode)).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, FaceDetectionLoginFragment$3$$Lambda$3.create(this)).setIcons(mIcons).show();
        } else if (this.this$0.isNetworkError(requestCode, error, false)) {
            // Removes any pending delayedTask so it cannot run while the network dialog is up.
            this.this$0.handler.removeCallbacks(this.this$0.delayedTask);
            if (this.this$0.dialog != null) {
                // The negative button reads as cancel or help depending on useCancelButton.
                // onNetworkHelpClick branches on the same flag.
                String content = this.this$0.useCancelButton ? this.this$0.cancelButtonText : Utils.getString(R.string.yoda_face_verify_help);
                // Any dialog already on screen is dismissed before the new message and buttons are
                // applied.
                if (this.this$0.dialog.isShowing()) {
                    this.this$0.dialog.dismiss();
                }
                this.this$0.dialog.setMessage(Utils.getString(R.string.yoda_net_check_error_tips2), 17.0f).setTitleVisibility(8).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, FaceDetectionLoginFragment$3$$Lambda$4.create(this)).setNegativeButton(content, 17, FaceDetectionLoginFragment$3$$Lambda$5.create(this, requestCode)).setIcons(mIcons).show();
            }
        } else {
            // Set before the dialog is built, so the Error captured by both buttons already
            // carries it.
            error.YODErrorUserInteractionKey = 1;
            this.this$0.dialogShowing = true;
            if (this.this$0.dialog != null) {
                if (this.this$0.dialog.isShowing()) {
                    this.this$0.dialog.dismiss();
                }
                this.this$0.dialog.setMessage(error.message, 17.0f).setTitleVisibility(8).setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, FaceDetectionLoginFragment$3$$Lambda$6.create(this, requestCode, error)).setPositiveButton(this.this$0.confirmButtonText, 17, FaceDetectionLoginFragment$3$$Lambda$7.create(this, requestCode, error)).setIcons(mIcons).show();
            }
        }
    }

    /**
     * Exits with cancelResult first, then reports onCancel with the request code. A null listener
     * skips only the report.
     */
    final void onCancelClick(String requestCode, View v) {
        this.this$0.dialogShowing = true;
        this.this$0.dialog.dismiss();
        this.this$0.dialogShowing = false;
        this.this$0.exit(this.this$0.cancelResult);
        if (this.this$0.resultListener != null) {
            this.this$0.resultListener.onCancel(requestCode);
        }
    }

    /**
     * Unlike the other handlers, this neither dismisses the dialog nor clears dialogShowing.
     */
    final void onRetryClick(View v) {
        this.this$0.dialogShowing = true;
        this.this$0.retry();
    }

    final void onNetworkRetryClick(View view) {
        this.this$0.handler.post(FaceDetectionLoginFragment$3$$Lambda$8.create(this));
    }

    /**
     * Stops the preview before retrying, so retry begins with the preview stopped.
     */
    final void retryAfterNetworkError() {
        this.this$0.dialog.dismiss();
        this.this$0.dialogShowing = false;
        this.this$0.faceDetectionView.stopPreview();
        this.this$0.retry();
    }

    /**
     * useCancelButton chooses between exit and help, matching the button label set in onError.
     * onCancel is reported either way.
     */
    final void onNetworkHelpClick(String requestCode, View v) {
        this.this$0.dialog.dismiss();
        this.this$0.dialogShowing = false;
        if (this.this$0.useCancelButton) {
            this.this$0.exit(this.this$0.cancelResult);
        } else {
            this.this$0.openHelp();
        }
        if (this.this$0.resultListener != null) {
            this.this$0.resultListener.onCancel(requestCode);
        }
    }

    /**
     * Opens help and reports the Error to the listener. Unlike confirm, this does not exit the
     * fragment.
     */
    final void onErrorHelpClick(String requestCode, Error error, View v) {
        this.this$0.dialog.dismiss();
        this.this$0.dialogShowing = false;
        this.this$0.openHelp();
        if (this.this$0.resultListener != null) {
            this.this$0.resultListener.onError(requestCode, error);
        }
    }

    /**
     * Exits with errorResult, then reports the same Error that was captured when the dialog was
     * built.
     */
    final void onErrorConfirmClick(String requestCode, Error error, View v) {
        this.this$0.dialog.dismiss();
        this.this$0.dialogShowing = false;
        this.this$0.exit(this.this$0.errorResult);
        if (this.this$0.resultListener != null) {
            this.this$0.resultListener.onError(requestCode, error);
        }
    }
}
