package com.meituan.android.yoda.fragment.face;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.meituan.android.facedetection.algo.FaceLivenessConfig;
import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.FeLiveType;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.bean.VideoEncryption;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Consts;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.android.yoda.widget.tool.CameraReport;
import com.meituan.android.yoda.widget.view.CameraSurfacePreview;
import com.meituan.android.yoda.widget.view.CommonDialog;
import com.meituan.android.yoda.xxtea.Base64;
import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detection step of the face verification page (FaceDetectionFragment, its host): the prompt
 * is loaded (the actions asked for, the detector's key, the light rays, the upload and video
 * settings, sealed under XXTEA with the request code), the front camera's preview starts and its
 * frame (the passed live check, told by the camera's listener) goes to the server as the answer, a
 * JPEG in Base64 under "faceImage", once the network is there. A refused frame shows the server's
 * message with a new try or leaving; a lost upload offers its retry or leaving.
 */
public class FaceDetectionSubFragment2 extends Fragment {
    final Handler handler = new Handler(Looper.getMainLooper());
    FaceDetectionFragment hostFragment;
    CameraManager cameraManager;
    CommonDialog dialogBuilder;
    boolean dialogShowing;
    boolean backPressedByUser;
    String requestCode;
    /** The answer sent with the frame (and sent again on the upload's retry). */
    HashMap<String, String> verifyInfo = new HashMap<>();
    /** What the camera's reports carry about this check. */
    HashMap<String, Object> reportInfo = new HashMap<>();
    int specifiedAction;
    int[] actionSeq;
    int returnImage;
    int returnImageInWeakNetwork;
    int faceLivenessPicNum = 3;
    int faceLivenessPicLeastNum = 1;
    int faceRayPicLeastNum = 1;
    int faceRayDuration = 700;
    int fileListLimit;
    long previewStartTime;
    VideoEncryption videoEncryption;
    S3Parameter s3Parameter;
    AESKeys aesKeys;
    FeLiveType feLiveType;
    String cancelText;
    String confirmText;
    String negativeButtonText;
    /** The result the page closes with when the user confirms an error. */
    final int verifyResult = Activity.RESULT_FIRST_USER;
    /** What waits for the page to be back in front (a check that passed while it was away). */
    Runnable pendingTask;

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        hostFragment = (FaceDetectionFragment) getParentFragment();
        requestCode = getArguments() == null ? null : getArguments().getString("request_code");
        reportInfo.put("requestCode", requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_face_detection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CameraSurfacePreview preview = view.findViewById(R.id.yoda_face_preview);
        cameraManager = new CameraManager(preview, cameraListener);
        dialogBuilder = new CommonDialog(getActivity());
        cancelText = Utils.getString(R.string.yoda_face_verify_cancel);
        negativeButtonText = cancelText;
        confirmText = Utils.getString(R.string.yoda_face_verify_confirm);
        loadPrompt();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(() -> runPendingTask());
    }

    void runPendingTask() {
        Runnable task = pendingTask;
        pendingTask = null;
        if (task != null) {
            task.run();
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        cameraManager.stopPreview();
        dialogBuilder.dismiss();
        super.onDestroyView();
    }

    void loadPrompt() {
        hostFragment.showProgress();
        hostFragment.requestInfo(null, infoListener);
    }

    /** The answer goes (again) to the server; the host hears how it ends. */
    void retryUpload() {
        hostFragment.showProgress();
        hostFragment.requestVerify(verifyInfo, hostFragment.verifyListener);
    }

    void hideProgress() {
        if (hostFragment != null) {
            hostFragment.hideProgress();
        }
    }

    void hideLoading() {
        hideProgress();
    }

    /** The check starts over: the camera stops and the prompt is loaded again. */
    void restartDetection() {
        cameraManager.stopPreview();
        loadPrompt();
    }

    void pauseDetection() {
        cameraManager.stopPreview();
    }

    /** A new detector in the shared holder. */
    void initLivenessDet() {
        FaceDetectorWrapperSingleTon.getInstance().setDetector(new FaceLivenessDet());
    }

    /** The prompt's storage is where the host's uploads go. */
    void applyS3Parameter() {
        if (hostFragment != null && hostFragment.getUploadConfig() != null) {
            hostFragment.getUploadConfig().setS3Parameter(s3Parameter);
        }
    }

    boolean isActivityActive() {
        return isResumed() && !ViewUtil.isActivityUnavailable(getActivity());
    }

    List getDefaultIcons() {
        return new ArrayList();
    }

    /** Any error that neither ends the verification nor is the network's may be tried again. */
    boolean isRetryError(String request, Error error) {
        return !Strategy.isFailCode(error.code) && !Strategy.isNetworkError(error);
    }

    boolean isNetworkError(String request, Error error, boolean showTip) {
        return Strategy.isNetworkError(error);
    }

    boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The user leaves: the page closes as cancelled and the caller hears so. */
    void cancelVerify() {
        finishVerify(Activity.RESULT_CANCELED);
        if (hostFragment != null && hostFragment.callback != null) {
            hostFragment.callback.onCancel(requestCode);
        }
    }

    void finishVerify(int result) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(result);
        }
        if (hostFragment != null) {
            hostFragment.finishActivity();
        }
    }

    /**
     * A refused frame (one that ends the verification went to the caller already): a lost request
     * offers the upload's retry; any other shows the server's message with help and a new try.
     */
    public void onVerifyError(String request, Error e) {
        hideLoading();
        if (isNetworkError(request, e, false)) {
            handler.post(uploadFailTask);
            return;
        }
        cameraListener.onSendFail(e);
    }

    /**
     * The camera's listener: a passed live check is sent once the network is there (or when the page
     * is back in front); a refused send, a camera that breaks off or cannot be opened each show
     * their dialog or message.
     */
    final StepCameraListener cameraListener = new StepCameraListener();

    class StepCameraListener implements CameraManager.CameraListener {
        @Override
        public void onLiveCheckPass(byte[] jpeg) {
            if (!isActivityActive()) {
                pendingTask = () -> onLiveCheckPass(jpeg);
                return;
            }
            verifyInfo.put(Consts.FACE_IMAGE, Base64.encode(jpeg));
            onStartNetworkCheck();
        }

        @Override
        public void onCheckCameraSuccess() {
            // The camera does not run behind a dialog.
            handler.post(() -> cameraListener.pauseBehindDialog());
        }

        final void pauseBehindDialog() {
            if (dialogShowing) {
                pauseDetection();
            }
        }

        /** The server refused the frame: its message, with a new check or leaving (the caller hears the error). */
        @Override
        public void onSendFail(Error error) {
            dialogShowing = true;
            if (dialogBuilder.isShowing()) {
                dialogBuilder.dismiss();
            }
            dialogBuilder.init(getContext(), CommonDialog.MODE.CONFIRM).setMessage(error.message, 17.0f).setTitleVisibility(View.GONE)
                    .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> cameraListener.onSendFailRetryClick(view))
                    .setNegativeButton(cancelText, 17, view -> {
                        dialogBuilder.dismiss();
                        dialogShowing = false;
                        finishVerify(verifyResult);
                        if (hostFragment != null && hostFragment.callback != null) {
                            hostFragment.callback.onError(requestCode, error);
                        }
                    })
                    .setIcons(error.icons).show();
        }

        final void onSendFailRetryClick(View view) {
            dialogBuilder.dismiss();
            dialogShowing = false;
            restartDetection();
        }

        /** Without a network the answer waits for the user's retry (or leaving). */
        @Override
        public void onStartNetworkCheck() {
            if (isNetworkConnected()) {
                retryUpload();
                return;
            }
            dialogShowing = true;
            if (dialogBuilder.isShowing()) {
                dialogBuilder.dismiss();
            }
            dialogBuilder.init(getContext(), CommonDialog.MODE.CONFIRM)
                    .setMessage(Utils.getString(R.string.yoda_error_net), 17.0f).setTitleVisibility(View.GONE)
                    .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> cameraListener.onNetworkCheckRetryClick(view))
                    .setNegativeButton(cancelText, 17, view -> cameraListener.onNetworkCheckCancelClick(view)).show();
        }

        final void onNetworkCheckRetryClick(View view) {
            dialogBuilder.dismiss();
            dialogShowing = false;
            onStartNetworkCheck();
        }

        final void onNetworkCheckCancelClick(View view) {
            dialogBuilder.dismiss();
            dialogShowing = false;
            cancelVerify();
        }

        /** The camera broke off: its message shows, then the check starts over. */
        @Override
        public void onCheckVerifyFail(String message) {
            handler.post(() -> Utils.showToastMessage(getActivity(), message));
            handler.postDelayed(() -> restartDetection(), 1000);
        }

        /** The camera cannot be opened: the launch is reported failed and the user leaves with a message. */
        @Override
        public void onAttachFailDueToInit() {
            if (hostFragment != null) {
                hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 707);
            }
            handler.post(() -> cameraListener.leaveOnCameraFail());
        }

        final void leaveOnCameraFail() {
            Utils.showToastMessage(getActivity(), Utils.getString(R.string.yoda_face_camera_open_fail));
            cancelVerify();
        }
    }

    /**
     * Shows the upload-failure confirm dialog, whose buttons either retry the upload or cancel
     * verification.
     */
    final UploadFailTask uploadFailTask = new UploadFailTask();

    class UploadFailTask implements Runnable {
        @Override
        public void run() {
            // Progress is hidden even when dialogBuilder is null and no dialog appears.
            hideProgress();
            if (dialogBuilder != null) {
                // Any open dialog is dismissed before the same builder creates the new one.
                if (dialogBuilder.isShowing()) {
                    dialogBuilder.dismiss();
                }
                // The title is gone, so the dialog shows only the message and the two buttons.
                dialogBuilder.init(getContext(), CommonDialog.MODE.CONFIRM)
                        .setMessage(Utils.getString(R.string.yoda_face_verify_image_upload_fail_message), 17.0f)
                        .setTitleVisibility(View.GONE)
                        .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17,
                                view -> uploadFailTask.onRetryClick(view))
                        .setNegativeButton(negativeButtonText, 17,
                                view -> uploadFailTask.onCancelClick(view))
                        .setCloseListener(null)
                        .show();
            }
        }

        // Retry: dismiss the dialog and upload again
        final void dismissAndRetryUpload() {
            dialogBuilder.dismiss();
            // The flag is cleared before retryUpload runs, so that call sees no dialog showing.
            dialogShowing = false;
            retryUpload();
        }

        final void onCancelClick(View view) {
            dialogBuilder.dismiss();
            // As on the retry path, the flag is cleared before cancelVerify runs.
            dialogShowing = false;
            cancelVerify();
        }

        final void onRetryClick(View view) {
            // The retry is posted to the handler rather than run inline, so it starts after this click
            // callback returns.
            handler.post(() -> dismissAndRetryUpload());
        }
    }

    /**
     * Handles the reply to the face-verification parameter request: it copies the "prompt" settings
     * onto this fragment and its camera manager, then starts the preview. On failure it shows a
     * dialog matched to the kind of error.
     */
    final InfoListener infoListener = new InfoListener();

    class InfoListener implements IRequestListener<YodaResult> {
        @Override
        public void onSuccess(String request, @NonNull YodaResult info) {
            // The request string is also the key passed to NineDiagramEncryption.decrypt for every
            // encrypted field below.
            LogTracker.log("FaceSubFrag2", "info.onSuccess, requestCode = " + request, true);
            hideLoading();
            if (info.data != null) {
                // Every key read below comes from the "prompt" map. The other entries of info.data are
                // not read here.
                JSONObject json = new JSONObject((Map) info.data.get("prompt"));
                try {
                    if (json.has("specified")) {
                        specifiedAction = json.getInt("specified");
                    }
                    if (json.has("faceAction")) {
                        // read only to validate the value, it is not used
                        json.getInt("faceAction");
                    }
                    if (json.has("returnImageInWeakNetwork")) {
                        // This value is stored on the fragment and, when an upload config exists,
                        // pushed to it too.
                        returnImageInWeakNetwork = json.optInt("returnImageInWeakNetwork", 0);
                        if (!(hostFragment == null || hostFragment.getUploadConfig() == null)) {
                            hostFragment.getUploadConfig().setReturnImageInWeakNetwork(returnImageInWeakNetwork);
                        }
                    }
                    String videoEncryptionStr;
                    if (json.has("faceRay")) {
                        String faceRayText = json.optString("faceRay");
                        // If the field is absent, empty, or decrypts to an empty string, the face ray
                        // is cleared. Otherwise the decrypted text is split on commas.
                        if (TextUtils.isEmpty(faceRayText)) {
                            cameraManager.setFaceRay(null);
                        } else {
                            faceRayText = NineDiagramEncryption.decrypt(faceRayText, request);
                            String[] faceRay;
                            if (TextUtils.isEmpty(faceRayText)) {
                                faceRay = null;
                            } else {
                                faceRay = faceRayText.split(",");
                            }
                            cameraManager.setFaceRay(faceRay);
                        }
                    } else {
                        cameraManager.setFaceRay(null);
                    }
                    if (json.has("faceLivenessPicNum")) {
                        faceLivenessPicNum = json.optInt("faceLivenessPicNum", 3);
                        // Only 1 and 2 are kept. Any other value becomes 3, so 5 gives 3, 0 gives 3
                        // and 2 stays 2.
                        if (faceLivenessPicNum <= 0 || faceLivenessPicNum >= 3) {
                            faceLivenessPicNum = 3;
                        }
                    }
                    if (json.has("faceLivenessPicLeastNum")) {
                        faceLivenessPicLeastNum = json.optInt("faceLivenessPicLeastNum", 1);
                    }
                    if (json.has("faceRayPicLeastNum")) {
                        faceRayPicLeastNum = json.optInt("faceRayPicLeastNum", 1);
                    }
                    if (json.has("faceRayDuration")) {
                        faceRayDuration = json.optInt("faceRayDuration", 700);
                    }
                    // This runs even when neither ray key is present, so the fragment's current
                    // duration and least-count are always passed on.
                    if (cameraManager != null) {
                        cameraManager.setFaceRayParam(faceRayDuration, faceRayPicLeastNum);
                    }
                    if (json.has("videoEncryption")) {
                        videoEncryptionStr = json.optString("videoEncryption");
                        if (TextUtils.isEmpty(videoEncryptionStr)) {
                            CameraReport.report(19, 0, reportInfo);
                            videoEncryption = null;
                        } else {
                            // The decrypted text must be a JSON array of Base64 key, Base64 iv, Base64
                            // extra and an int type, in that order.
                            videoEncryptionStr = NineDiagramEncryption.decrypt(videoEncryptionStr, request);
                            try {
                                JSONArray json_videoEncryption = new JSONArray(videoEncryptionStr);
                                videoEncryption = new VideoEncryption();
                                videoEncryption.key = Base64.decode(json_videoEncryption.optString(0));
                                videoEncryption.iv = Base64.decode(json_videoEncryption.optString(1));
                                videoEncryption.extra = Base64.decode(json_videoEncryption.optString(2));
                                videoEncryption.type = json_videoEncryption.optInt(3);
                            } catch (Exception e) {
                                CameraReport.report(19, 0, reportInfo);
                                FaceDetectionSubFragment2.this.videoEncryption = null;
                                LogTracker.log("FaceSubFrag2", "info, videoEncryption parse exception " + e.getMessage(), true);
                            }
                        }
                    } else {
                        // When the key is absent, settings from an earlier reply are dropped.
                        videoEncryption = null;
                    }
                    if (json.has("s3")) {
                        String encryptedS3 = json.getString("s3");
                        if (encryptedS3 != null) {
                            videoEncryptionStr = NineDiagramEncryption.decrypt(encryptedS3, request);
                            s3Parameter = new Gson().fromJson(videoEncryptionStr, S3Parameter.class);
                            applyS3Parameter();
                        }
                    }
                    try {
                        // A missing or empty livenessAction aborts the whole reply. The error callback
                        // fires 500 ms after the toast, and the return also skips setVerifyData and
                        // the preview start.
                        if (!json.has("livenessAction") || TextUtils.isEmpty(json.getString("livenessAction"))) {
                            if (hostFragment != null) {
                                hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                                hostFragment.finishLaunchReport("yoda_face_verify_launch_status", "face_fragment2");
                            }
                            try {
                                Utils.showToastMessage(getActivity(), "参数错误");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.postDelayed(() -> {
                                if (hostFragment != null && hostFragment.callback != null) {
                                    hostFragment.callback.onError(request, new Error(-1, "参数错误"));
                                }
                            }, 500);
                            return;
                        }
                        try {
                            String livenessAction = json.getString("livenessAction");
                            LogTracker.log("FaceSubFrag2", "info, livenessAction = " + livenessAction, true);
                            // A comma list such as "1,3,2" becomes {1, 3, 2}. A part that is not a
                            // number stops the loop: for "1,x,3" the array holds {1, 0, 0},
                            // setActionSeq is not called and the reply is treated as a parameter error.
                            String[] actionSeq = livenessAction.split(",");
                            if (actionSeq != null) {
                                FaceDetectionSubFragment2.this.actionSeq = new int[actionSeq.length];
                                for (int i = 0; i < actionSeq.length; i++) {
                                    FaceDetectionSubFragment2.this.actionSeq[i] = Integer.parseInt(actionSeq[i]);
                                }
                            }
                            cameraManager.setActionSeq(FaceDetectionSubFragment2.this.actionSeq);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (hostFragment != null) {
                                hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                                hostFragment.finishLaunchReport("yoda_face_verify_launch_status", "face_fragment2");
                                if (hostFragment.callback != null) {
                                    hostFragment.callback.onError(request, new Error(-1, "参数错误"));
                                }
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // a failure here does not stop reading the remaining parameters
                    }
                    if (json.has("videoRecord")) {
                        int videoRecord = 0;
                        try {
                            videoRecord = json.getInt("videoRecord");
                        } catch (Exception e) {
                            // keeps 0 when the value is not a number
                        }
                        boolean record;
                        // Any positive number turns recording on. Zero, a negative value or a
                        // non-number turns it off.
                        if (videoRecord > 0) {
                            record = true;
                        } else {
                            record = false;
                        }
                        cameraManager.videoRecord = record;
                    }
                    if (json.has("returnImage")) {
                        // The value is read as a double and truncated, so 1.9 gives 1.
                        returnImage = (int) json.getDouble("returnImage");
                    }
                    // This stays 0 unless the detector accepts the config and returns 1. A missing
                    // imageSecretKey, missing detector, missing edk or a parse failure therefore all
                    // lead to the error dialog below.
                    int faceDetConfigSuc = 0;
                    if (json.has("imageSecretKey")) {
                        try {
                            videoEncryptionStr = NineDiagramEncryption.decrypt(json.getString("imageSecretKey"), request);
                            if (!TextUtils.isEmpty(videoEncryptionStr)) {
                                aesKeys = new Gson().fromJson(videoEncryptionStr, AESKeys.class);
                                FaceLivenessDet livenessDet = FaceDetectorWrapperSingleTon.getInstance().getDetector();
                                if (livenessDet != null) {
                                    if (aesKeys.getEdk() != null) {
                                        LogTracker.log("FaceSubFrag2", "info, face detection set kms edk.", true);
                                        int brushFaceWillingness = 0;
                                        int detEyeOpen = 0;
                                        try {
                                            // Both flags fall back to 0 when faceDetConfig is absent
                                            // or cannot be parsed.
                                            if (json.has("faceDetConfig")) {
                                                JSONObject faceDetect = new JSONObject(json.getString("faceDetConfig"));
                                                brushFaceWillingness = faceDetect.optInt("brushFaceWillingness");
                                                detEyeOpen = faceDetect.optInt("flagDetEyeOpen");
                                            }
                                        } catch (Exception e) {
                                            brushFaceWillingness = 0;
                                            detEyeOpen = 0;
                                        }
                                        FaceLivenessConfig config = new FaceLivenessConfig(-1, brushFaceWillingness, aesKeys.getEdk().getBytes(), detEyeOpen);
                                        faceDetConfigSuc = livenessDet.wrapFaceLivenessDetConfigure(config);
                                        // On -300 the detector is initialised again and the same
                                        // config is applied once more. The second result is final.
                                        if (faceDetConfigSuc == -300) {
                                            LogTracker.log("FaceSubFrag2", "retry init livenessDet.", true);
                                            initLivenessDet();
                                            livenessDet = FaceDetectorWrapperSingleTon.getInstance().getDetector();
                                            faceDetConfigSuc = livenessDet.wrapFaceLivenessDetConfigure(config);
                                        }
                                        LogTracker.log("FaceSubFrag2", "faceDet so config " + faceDetConfigSuc, true);
                                    }
                                }
                                // The keys reach the upload config even when no detector or edk is
                                // available.
                                if (!(hostFragment == null || hostFragment.getUploadConfig() == null)) {
                                    hostFragment.getUploadConfig().setAesKeys(aesKeys);
                                }
                            }
                        } catch (Exception e) {
                            LogTracker.log("FaceSubFrag2", "faceDet loading " + e.getMessage(), true);
                        }
                    }
                    // This returns before the remaining keys are read and before setVerifyData and the
                    // preview start. Retry restarts detection; cancel leaves as if the user pressed
                    // back.
                    if (faceDetConfigSuc != 1 && dialogBuilder != null) {
                        if (dialogBuilder.isShowing()) {
                            dialogBuilder.dismiss();
                        }
                        dialogBuilder.init(getContext(), CommonDialog.MODE.CONFIRM)
                                .setMessage(Utils.getString(R.string.yoda_face_config_param_error), 17.0f).setTitleVisibility(View.GONE)
                                .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> handler.post(() -> infoListener.retryAfterConfigError()))
                                .setNegativeButton(Utils.getString(R.string.yoda_dialog_cancel), 17, view -> infoListener.onConfigCancelClick(view)).show();
                        dialogShowing = true;
                        // Detection is paused while the dialog is up.
                        pauseDetection();
                        return;
                    }
                    if (json.has("feLiveType")) {
                        String feLiveType = json.getString("feLiveType");
                        FaceDetectionSubFragment2.this.feLiveType = new FeLiveType(feLiveType);
                        cameraManager.setFeLiveType(FaceDetectionSubFragment2.this.feLiveType);
                    }
                    if (json.has("fileListLimitV2")) {
                        // fileListLimitV2 defaults to 0 when absent. fileRegex defaults to an empty
                        // string, so values from an earlier reply do not carry over.
                        fileListLimit = json.optInt("fileListLimitV2", 0);
                        cameraManager.setFileLimit(fileListLimit);
                    } else {
                        cameraManager.setFileLimit(0);
                    }
                    if (json.has("fileRegex")) {
                        cameraManager.setFileRegex(json.optString("fileRegex", ""));
                    } else {
                        cameraManager.setFileRegex("");
                    }
                } catch (Exception e) {
                    // Unlike the other parameter errors, the callback here fires at once with no
                    // toast. The method then returns without setVerifyData or the preview start.
                    if (hostFragment != null) {
                        hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                        hostFragment.finishLaunchReport("yoda_face_verify_launch_status", "face_fragment2");
                        if (hostFragment.callback != null) {
                            hostFragment.callback.onError(request, new Error(-1, "参数错误"));
                        }
                    }
                    return;
                }
            } else {
                if (hostFragment != null) {
                    hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                    hostFragment.finishLaunchReport("yoda_face_verify_launch_status", "face_fragment2");
                }
                try {
                    Utils.showToastMessage(getActivity(), "参数错误");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(() -> {
                    if (hostFragment != null && hostFragment.callback != null) {
                        hostFragment.callback.onError(request, new Error(-1, "参数错误"));
                    }
                }, 500);
            }
            // This runs after every path that does not return early, including a null data map.
            if (cameraManager != null) {
                cameraManager.setVerifyData(requestCode, verifyInfo);
            }
            if (specifiedAction > 0) {
                // The first camera step is the first entry of actionSeq when one was parsed. Otherwise
                // specifiedAction is used.
                if (actionSeq == null || actionSeq.length <= 0) {
                    cameraManager.setWhich(specifiedAction);
                } else {
                    cameraManager.setWhich(actionSeq[0]);
                }
                // The preview starts 200 ms later, and only if the activity is still active. The start
                // time is recorded and the launch status committed either way.
                handler.postDelayed(() -> {
                    try {
                        LogTracker.log("FaceSubFrag2", "info.onSuccess, start preview.", true);
                        if (isActivityActive()) {
                            cameraManager.startPreview();
                        } else {
                            LogTracker.log("FaceSubFrag2", "info.onSuccess, prepare start preview, but activity paused. requestCode = " + requestCode, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (hostFragment != null) {
                            // 707 is reported here when the preview start throws.
                            hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 707);
                        }
                    }
                    previewStartTime = System.currentTimeMillis();
                    if (hostFragment != null) {
                        hostFragment.finishLaunchReport("yoda_face_verify_launch_status", "face_fragment2");
                    }
                }, 200);
            }
        }

        @Override
        public void onError(String request, @NonNull Error error) {
            LogTracker.log("FaceSubFrag2", "info.onError, requestCode = " + request, true);
            hideLoading();
            List<String> icons = null;
            // Icons are only shown for icon error codes. A null or empty icon list falls back to the
            // fragment's defaults.
            if (Strategy.needsIcons(error.code)) {
                icons = (error.icons == null || error.icons.isEmpty()) ? getDefaultIcons() : error.icons;
            }
            // There are three branches: retryable errors, network errors, and the rest. Each one
            // dismisses any open dialog before building its own.
            if (isRetryError(request, error)) {
                dialogShowing = true;
                if (dialogBuilder.isShowing()) {
                    dialogBuilder.dismiss();
                }
                dialogBuilder.init(getContext(), CommonDialog.MODE.CONFIRM).setMessage(error.message, 17.0f).setTitleVisibility(View.GONE)
                        .setNegativeButton(cancelText, 17, view -> {
                            dialogShowing = true;
                            cancelOnError(error);
                        })
                        .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> infoListener.onErrorRetryClick(view))
                        .setIcons(icons).show();
            } else if (isNetworkError(request, error, false)) {
                // Detection is paused before the network dialog is shown. Retry restarts it.
                pauseDetection();
                if (dialogBuilder != null) {
                    if (dialogBuilder.isShowing()) {
                        dialogBuilder.dismiss();
                    }
                    dialogBuilder.init(getContext(), CommonDialog.MODE.CONFIRM).setMessage(Utils.getString(R.string.yoda_net_check_error_tips2), 17.0f).setTitleVisibility(View.GONE)
                            .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> infoListener.onNetworkRetryClick(view))
                            .setNegativeButton(cancelText, 17, view -> cancelOnError(error))
                            .setIcons(icons).show();
                }
            } else {
                // This marks the error as having been shown to the user before it is forwarded.
                error.YODErrorUserInteractionKey = 1;
                dialogShowing = true;
                if (dialogBuilder != null) {
                    if (dialogBuilder.isShowing()) {
                        dialogBuilder.dismiss();
                    }
                    dialogBuilder.init(getContext(), CommonDialog.MODE.CONFIRM).setMessage(error.message, 17.0f).setTitleVisibility(View.GONE)
                            .setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, view -> infoListener.cancelOnError(error))
                            .setPositiveButton(confirmText, 17, view -> infoListener.onErrorConfirmClick(request, error, view))
                            .setIcons(icons).show();
                }
            }
        }

        final void retryAfterConfigError() {
            LogTracker.log("FaceSubFrag2", "faceDet so config onError, click retry button.", true);
            dialogBuilder.dismiss();
            dialogShowing = false;
            restartDetection();
        }

        final void onConfigCancelClick(View view) {
            dialogBuilder.dismiss();
            dialogShowing = false;
            backPressedByUser = true;
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        final void onErrorRetryClick(View view) {
            handler.post(() -> {
                LogTracker.log("FaceSubFrag2", "info.onError, click retry button.", true);
                dialogBuilder.dismiss();
                dialogShowing = false;
                // The preview is stopped before detection restarts.
                cameraManager.stopPreview();
                restartDetection();
            });
        }

        final void onNetworkRetryClick(View view) {
            dialogBuilder.dismiss();
            dialogShowing = false;
            restartDetection();
        }

        /**
         * The cancel and help buttons of the three error dialogs: reports 704 for a fatal error and
         * 703 otherwise, commits the launch report, then cancels verification.
         */
        final void cancelOnError(Error error) {
            if (hostFragment != null) {
                if (hostFragment.isFatalError(error)) {
                    hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 704);
                } else {
                    hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                }
                hostFragment.finishLaunchReport("yoda_face_verify_launch_status", "face_fragment2");
            }
            dialogBuilder.dismiss();
            dialogShowing = false;
            cancelVerify();
        }

        final void onErrorConfirmClick(String request, Error error, View view) {
            dialogBuilder.dismiss();
            dialogShowing = false;
            // Confirm finishes with the current verify result and then passes the
            // original error to the host callback.
            finishVerify(verifyResult);
            if (hostFragment != null && hostFragment.callback != null) {
                hostFragment.callback.onError(request, error);
            }
        }
    }
}
