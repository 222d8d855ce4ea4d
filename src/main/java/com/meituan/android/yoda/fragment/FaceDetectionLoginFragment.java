package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.FeLiveType;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Consts;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.YodaSchemeUtil;
import com.meituan.android.yoda.widget.view.CameraSurfacePreview;
import com.meituan.android.yoda.widget.view.CommonDialog;
import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The face page: the prompt (the action asked for, the upload keys) is loaded, the front camera's
 * preview starts, and its first frame goes to the server as the answer (under "faceImage", as a
 * Base64 JPEG). A refused frame shows the server's message with a retry; a failed request offers
 * a retry or leaving. No verify type in the SDK names this page: it takes the type of the verify
 * group it is opened for.
 */
public class FaceDetectionLoginFragment extends GroupVerifyFragment {
    final Handler handler = new Handler(Looper.getMainLooper());
    CameraSurfacePreview faceDetectionView;
    CommonDialog dialog;
    boolean dialogShowing;
    int specifiedAction;
    int[] livenessActions;
    int returnImage;
    S3Parameter s3Parameter;
    AESKeys aesKeys;
    FeLiveType feLiveType;
    long startTime;
    String cancelButtonText;
    String confirmButtonText;
    boolean useCancelButton = true;
    final int cancelResult = Activity.RESULT_CANCELED;
    final int errorResult = Activity.RESULT_FIRST_USER;
    YodaResponseListener resultListener;
    /** Cleared while the network dialog is up; nothing is scheduled under it on this page yet. */
    Runnable delayedTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_face_detection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        faceDetectionView = (CameraSurfacePreview) view.findViewById(R.id.yoda_face_preview);
        faceDetectionView.setFrameListener(jpeg -> onFaceFrame(jpeg));
        dialog = new CommonDialog(getActivity());
        cancelButtonText = Utils.getString(R.string.yoda_face_verify_cancel);
        confirmButtonText = Utils.getString(R.string.yoda_face_verify_confirm);
        resultListener = pageInfo == null ? null : pageInfo.listener;
        loadPrompt();
    }

    void loadPrompt() {
        showProgress();
        requestInfo(null, promptListener);
    }

    /** The preview's frame is the answer. */
    private void onFaceFrame(byte[] jpeg) {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put(Consts.FACE_IMAGE, Base64.encodeToString(jpeg, Base64.NO_WRAP));
        requestVerify(params, verifyListener);
    }

    void hideLoading() {
        hideProgress();
    }

    List defaultIcons() {
        return new ArrayList();
    }

    /** Any error that neither ends the verification nor is the network's may be tried again. */
    boolean canRetry(String requestCode, Error error) {
        return !Strategy.isFailCode(error.code) && !Strategy.isNetworkError(error);
    }

    boolean isNetworkError(String requestCode, Error error, boolean showTip) {
        return Strategy.isNetworkError(error);
    }

    void retry() {
        faceDetectionView.stopPreview();
        loadPrompt();
    }

    void openHelp() {
        YodaSchemeUtil.openKnbPage(getActivity(), Consts.FACE_HELP_URL);
    }

    void exit(int result) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(result);
        }
        finishActivity();
    }

    final PromptListener promptListener = new PromptListener();

    class PromptListener implements IRequestListener<YodaResult> {
        @Override
        public void onSuccess(String requestCode, @NonNull YodaResult result) {
            hideLoading();
            // A null data map skips all parsing. The preview is still scheduled if specifiedAction was
            // already positive.
            if (result.data != null) {
                Map promptMap = (Map) result.data.get("prompt");
                JSONObject prompt = new JSONObject(promptMap);
                // One JSONException stops every later field from being read. Fields parsed before it
                // keep their new values.
                try {
                    if (prompt.has("specified")) {
                        specifiedAction = prompt.getInt("specified");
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
                            s3Parameter = new Gson().fromJson(mk, S3Parameter.class);
                        }
                    }
                    if (prompt.has("livenessAction")) {
                        // A malformed list is only logged. For example, "1,x" leaves livenessActions
                        // as [1, 0] and setActionSeq is never called.
                        try {
                            String[] actionArray = prompt.getString("livenessAction").split(",");
                            livenessActions = new int[actionArray.length];
                            for (int i = 0; i < actionArray.length; i++) {
                                livenessActions[i] = Integer.parseInt(actionArray[i]);
                            }
                            faceDetectionView.setActionSeq(livenessActions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (prompt.has("returnImage")) {
                        // The value is read as a double and truncated, so 1.9 becomes 1.
                        returnImage = (int) prompt.getDouble("returnImage");
                    }
                    if (prompt.has("videoRecord")) {
                        // A non-integer value falls back to 0, which turns video recording off.
                        int videoRecord = 0;
                        try {
                            videoRecord = prompt.getInt("videoRecord");
                        } catch (Exception e) {
                        }
                        faceDetectionView.videoRecord = videoRecord > 0;
                    }
                    // Failures in decrypting or parsing the image key are swallowed so the rest of the
                    // prompt still applies. aesKeys keeps its earlier value.
                    try {
                        if (prompt.has("imageSecretKey")) {
                            String imageKey = NineDiagramEncryption.decrypt(prompt.getString("imageSecretKey"), requestCode);
                            if (!TextUtils.isEmpty(imageKey)) {
                                aesKeys = new Gson().fromJson(imageKey, AESKeys.class);
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (prompt.has("feLiveType")) {
                        feLiveType = new FeLiveType(prompt.getString("feLiveType"));
                        faceDetectionView.setFeLiveType(feLiveType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Without a positive specified action nothing is scheduled, and the preview is not started
            // here.
            if (specifiedAction > 0) {
                faceDetectionView.setWhich(specifiedAction);
                // When liveness actions exist, the first one overrides the specified action set just
                // above.
                if (livenessActions == null || livenessActions.length <= 0) {
                    faceDetectionView.setWhich(specifiedAction);
                } else {
                    faceDetectionView.setWhich(livenessActions[0]);
                }
                handler.postDelayed(() -> startPreviewAndMarkTime(), 200);
            }
        }

        /**
         * Preview failures are only logged. startTime is recorded either way.
         */
        final void startPreviewAndMarkTime() {
            try {
                faceDetectionView.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTime = System.currentTimeMillis();
        }

        /**
         * Picks one of three dialogs: one for retryable errors, one for network errors, one for
         * everything else. Icons are attached only when Strategy.needsIcons allows it.
         */
        @Override
        public void onError(String requestCode, @NonNull Error error) {
            hideLoading();
            List mIcons = null;
            if (Strategy.needsIcons(error.code)) {
                // A missing or empty icon list falls back to the fragment's default icons.
                if (error.icons == null || error.icons.isEmpty()) {
                    mIcons = defaultIcons();
                } else {
                    mIcons = error.icons;
                }
            }
            if (canRetry(requestCode, error)) {
                dialogShowing = true;
                dialog.setMessage(error.message, 17.0f).setTitleVisibility(View.GONE).setNegativeButton(cancelButtonText, 17, view -> onCancelClick(requestCode, view)).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> onRetryClick(view)).setIcons(mIcons).show();
            } else if (isNetworkError(requestCode, error, false)) {
                // Removes any pending delayedTask so it cannot run while the network dialog is up.
                handler.removeCallbacks(delayedTask);
                if (dialog != null) {
                    // The negative button reads as cancel or help depending on useCancelButton.
                    // onNetworkHelpClick branches on the same flag.
                    String content = useCancelButton ? cancelButtonText : Utils.getString(R.string.yoda_face_verify_help);
                    // Any dialog already on screen is dismissed before the new message and buttons are
                    // applied.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.setMessage(Utils.getString(R.string.yoda_net_check_error_tips2), 17.0f).setTitleVisibility(View.GONE).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> onNetworkRetryClick(view)).setNegativeButton(content, 17, view -> onNetworkHelpClick(requestCode, view)).setIcons(mIcons).show();
                }
            } else {
                // Set before the dialog is built, so the Error captured by both buttons already
                // carries it.
                error.YODErrorUserInteractionKey = 1;
                dialogShowing = true;
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.setMessage(error.message, 17.0f).setTitleVisibility(View.GONE).setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, view -> onErrorHelpClick(requestCode, error, view)).setPositiveButton(confirmButtonText, 17, view -> onErrorConfirmClick(requestCode, error, view)).setIcons(mIcons).show();
                }
            }
        }

        /**
         * Exits with cancelResult first, then reports onCancel with the request code. A null listener
         * skips only the report.
         */
        final void onCancelClick(String requestCode, View v) {
            dialogShowing = true;
            dialog.dismiss();
            dialogShowing = false;
            exit(cancelResult);
            if (resultListener != null) {
                resultListener.onCancel(requestCode);
            }
        }

        /**
         * Like the other handlers, this dismisses the dialog and clears dialogShowing.
         */
        final void onRetryClick(View v) {
            dialog.dismiss();
            dialogShowing = false;
            retry();
        }

        final void onNetworkRetryClick(View view) {
            handler.post(() -> retryAfterNetworkError());
        }

        /**
         * Stops the preview before retrying, so retry begins with the preview stopped.
         */
        final void retryAfterNetworkError() {
            dialog.dismiss();
            dialogShowing = false;
            faceDetectionView.stopPreview();
            retry();
        }

        /**
         * useCancelButton chooses between exit and help, matching the button label set in onError.
         * onCancel is reported either way.
         */
        final void onNetworkHelpClick(String requestCode, View v) {
            dialog.dismiss();
            dialogShowing = false;
            if (useCancelButton) {
                exit(cancelResult);
            } else {
                openHelp();
            }
            if (resultListener != null) {
                resultListener.onCancel(requestCode);
            }
        }

        /**
         * Opens help and reports the Error to the listener. Unlike confirm, this does not exit the
         * fragment.
         */
        final void onErrorHelpClick(String requestCode, Error error, View v) {
            dialog.dismiss();
            dialogShowing = false;
            openHelp();
            if (resultListener != null) {
                resultListener.onError(requestCode, error);
            }
        }

        /**
         * Exits with errorResult, then reports the same Error that was captured when the dialog was
         * built.
         */
        final void onErrorConfirmClick(String requestCode, Error error, View v) {
            dialog.dismiss();
            dialogShowing = false;
            exit(errorResult);
            if (resultListener != null) {
                resultListener.onError(requestCode, error);
            }
        }
    }

    /**
     * Replaces any visible dialog with an image-upload failure prompt offering retry or cancel. When
     * dialog is null, only the loading indicator is hidden.
     */
    final UploadFailTask uploadFailTask = new UploadFailTask();

    class UploadFailTask implements Runnable {
        @Override
        public void run() {
            hideLoading();
            if (dialog != null) {
                String title = Utils.getString(R.string.yoda_face_verify_image_upload_fail_message);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.setMessage(title, 17.0f).setTitleVisibility(View.GONE).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> onRetryClick(view)).setNegativeButton(cancelButtonText, 17, view -> onCancelClick(view)).setIcons(null).show();
            }
        }

        final void onRetryClick(View v) {
            handler.post(() -> retryUpload());
        }

        final void retryUpload() {
            dialog.dismiss();
            dialogShowing = false;
            retry();
        }

        /**
         * Exits without calling resultListener, unlike the cancel paths in the prompt-request
         * listener.
         */
        final void onCancelClick(View view) {
            dialog.dismiss();
            dialogShowing = false;
            exit(cancelResult);
        }
    }

    /**
     * A refused frame: the server's message, with help or a new try (a refusal that ends the
     * verification goes to the caller; a lost request offers the upload's retry).
     */
    @Override
    protected void onVerifyError(String requestCode, Error e) {
        hideLoading();
        if (handleError(requestCode, e, false)) {
            return;
        }
        if (isNetworkError(requestCode, e, false)) {
            handler.post(uploadFailTask);
            return;
        }
        dialogShowing = true;
        dialog.setMessage(e.message, 17.0f).setTitleVisibility(View.GONE).setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, view -> {
            dialog.dismiss();
            dialogShowing = false;
            openHelp();
        }).setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> {
            dialog.dismiss();
            dialogShowing = false;
            retry();
        }).setIcons(e.icons).show();
    }

    @Override
    void clearResources() {
        handler.removeCallbacksAndMessages(null);
        if (faceDetectionView != null) {
            faceDetectionView.stopPreview();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
