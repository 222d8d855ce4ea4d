package com.meituan.android.yoda.fragment.face;

import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.android.yoda.widget.tool.CameraReport;
import com.meituan.android.yoda.widget.view.CommonDialog;
import com.meituan.android.yoda.xxtea.Base64;
import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the reply to the face-verification parameter request: it copies the "prompt" settings
 * onto the outer fragment and its camera manager, then starts the preview. On failure it shows a
 * dialog matched to the kind of error.
 */
class FaceDetectionSubFragment2$5 implements IRequestListener<YodaResult> {
    final FaceDetectionSubFragment2 outer;

    FaceDetectionSubFragment2$5(FaceDetectionSubFragment2 outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(String request, @NonNull YodaResult info) {
        // The request string is also the key passed to NineDiagramEncryption.decrypt for every
        // encrypted field below.
        LogTracker.log("FaceSubFrag2", "info.onSuccess, requestCode = " + request, true);
        this.outer.hideLoading();
        if (info.data != null) {
            // Every key read below comes from the "prompt" map. The other entries of info.data are
            // not read here.
            JSONObject json = new JSONObject((Map) info.data.get("prompt"));
            try {
                if (json.has("specified")) {
                    this.outer.specifiedAction = json.getInt("specified");
                }
                if (json.has("faceAction")) {
                    // read only to validate the value, it is not used
                    json.getInt("faceAction");
                }
                if (json.has("returnImageInWeakNetwork")) {
                    // This value is stored on the fragment and, when an upload config exists,
                    // pushed to it too.
                    this.outer.returnImageInWeakNetwork = json.optInt("returnImageInWeakNetwork", 0);
                    if (!(this.outer.hostFragment == null || this.outer.hostFragment.getUploadConfig() == null)) {
                        this.outer.hostFragment.getUploadConfig().setReturnImageInWeakNetwork(this.outer.returnImageInWeakNetwork);
                    }
                }
                String videoEncryptionStr;
                if (json.has("faceRay")) {
                    String str = json.optString("faceRay");
                    // If the field is absent, empty, or decrypts to an empty string, the face ray
                    // is cleared. Otherwise the decrypted text is split on commas.
                    if (TextUtils.isEmpty(str)) {
                        this.outer.cameraManager.setFaceRay(null);
                    } else {
                        str = NineDiagramEncryption.decrypt(str, request);
                        String[] faceRay;
                        if (TextUtils.isEmpty(str)) {
                            faceRay = null;
                        } else {
                            faceRay = str.split(",");
                        }
                        this.outer.cameraManager.setFaceRay(faceRay);
                    }
                } else {
                    this.outer.cameraManager.setFaceRay(null);
                }
                if (json.has("faceLivenessPicNum")) {
                    this.outer.faceLivenessPicNum = json.optInt("faceLivenessPicNum", 3);
                    // Only 1 and 2 are kept. Any other value becomes 3, so 5 gives 3, 0 gives 3
                    // and 2 stays 2.
                    if (this.outer.faceLivenessPicNum <= 0 || this.outer.faceLivenessPicNum >= 3) {
                        this.outer.faceLivenessPicNum = 3;
                    }
                }
                if (json.has("faceLivenessPicLeastNum")) {
                    this.outer.faceLivenessPicLeastNum = json.optInt("faceLivenessPicLeastNum", 1);
                }
                if (json.has("faceRayPicLeastNum")) {
                    this.outer.faceRayPicLeastNum = json.optInt("faceRayPicLeastNum", 1);
                }
                if (json.has("faceRayDuration")) {
                    this.outer.faceRayDuration = json.optInt("faceRayDuration", 700);
                }
                // This runs even when neither ray key is present, so the fragment's current
                // duration and least-count are always passed on.
                if (this.outer.cameraManager != null) {
                    this.outer.cameraManager.setFaceRayParam(this.outer.faceRayDuration, this.outer.faceRayPicLeastNum);
                }
                if (json.has("videoEncryption")) {
                    videoEncryptionStr = json.optString("videoEncryption");
                    if (TextUtils.isEmpty(videoEncryptionStr)) {
                        CameraReport.report(19, 0, this.outer.reportInfo);
                        this.outer.videoEncryption = null;
                    } else {
                        // The decrypted text must be a JSON array of Base64 key, Base64 iv, Base64
                        // extra and an int type, in that order.
                        videoEncryptionStr = NineDiagramEncryption.decrypt(videoEncryptionStr, request);
                        try {
                            JSONArray json_videoEncryption = new JSONArray(videoEncryptionStr);
                            this.outer.videoEncryption = new VideoEncryption();
                            this.outer.videoEncryption.key = Base64.decode(json_videoEncryption.optString(0));
                            this.outer.videoEncryption.iv = Base64.decode(json_videoEncryption.optString(1));
                            this.outer.videoEncryption.extra = Base64.decode(json_videoEncryption.optString(2));
                            this.outer.videoEncryption.type = json_videoEncryption.optInt(3);
                        } catch (Exception videoEncryption) {
                            CameraReport.report(19, 0, this.outer.reportInfo);
                            this.outer.videoEncryption = null;
                            LogTracker.log("FaceSubFrag2", "info, videoEncryption parse exception " + videoEncryption.getMessage(), true);
                        }
                    }
                } else {
                    // When the key is absent, settings from an earlier reply are dropped.
                    this.outer.videoEncryption = null;
                }
                if (json.has("s3")) {
                    String str2 = json.getString("s3");
                    if (str2 != null) {
                        videoEncryptionStr = NineDiagramEncryption.decrypt(str2, request);
                        this.outer.s3Parameter = new Gson().fromJson(videoEncryptionStr, S3Parameter.class);
                        this.outer.applyS3Parameter();
                    }
                }
                try {
                    // A missing or empty livenessAction aborts the whole reply. The error callback
                    // fires 500 ms after the toast, and the return also skips setVerifyData and
                    // the preview start.
                    if (!json.has("livenessAction") || TextUtils.isEmpty(json.getString("livenessAction"))) {
                        if (this.outer.hostFragment != null) {
                            this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                            this.outer.hostFragment.commitLaunchStatus("yoda_face_verify_launch_status", "face_fragment2");
                        }
                        try {
                            Utils.showToast(this.outer.getActivity(), "参数错误");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.outer.handler.postDelayed(() -> {
                            if (this.outer.hostFragment != null && this.outer.hostFragment.callback != null) {
                                this.outer.hostFragment.callback.onError(request, new Error(-1, "参数错误"));
                            }
                        }, 500);
                        return;
                    }
                    try {
                        String livenessAction = json.getString("livenessAction");
                        LogTracker.log("FaceSubFrag2", "info, livenessAction = " + livenessAction, true);
                        // A comma list such as "1,3,2" becomes {1, 3, 2}. A part that is not a
                        // number stops the loop: for "1,x,3" the array holds {1, 0, 0} and
                        // setActionSeq is not called.
                        String[] actionSeq = livenessAction.split(",");
                        if (actionSeq != null) {
                            this.outer.actionSeq = new int[actionSeq.length];
                            for (int i = 0; i < actionSeq.length; i++) {
                                this.outer.actionSeq[i] = Integer.parseInt(actionSeq[i]);
                            }
                        }
                        this.outer.cameraManager.setActionSeq(this.outer.actionSeq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // a failure here does not stop reading the remaining parameters
                }
                if (json.has("videoRecord")) {
                    int videoRecord = 0;
                    try {
                        videoRecord = json.getInt("videoRecord");
                    } catch (Exception e2) {
                        // keeps 0 when the value is not a number
                    }
                    CameraManager cameraManager = this.outer.cameraManager;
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
                    this.outer.returnImage = (int) json.getDouble("returnImage");
                }
                // This stays 0 unless the detector accepts the config and returns 1. A missing
                // imageSecretKey, missing detector, missing edk or a parse failure therefore all
                // lead to the error dialog below.
                int faceDetConfigSuc = 0;
                if (json.has("imageSecretKey")) {
                    try {
                        videoEncryptionStr = NineDiagramEncryption.decrypt(json.getString("imageSecretKey"), request);
                        if (!TextUtils.isEmpty(videoEncryptionStr)) {
                            this.outer.aesKeys = new Gson().fromJson(videoEncryptionStr, AESKeys.class);
                            FaceLivenessDet livenessDet = FaceDetectorWrapperSingleTon.getInstance().getDetector();
                            if (livenessDet != null) {
                                if (this.outer.aesKeys.getEdk() != null) {
                                    LogTracker.log("FaceSubFrag2", "info, face detection set kms edk.", true);
                                    int brushFaceWiningness = 0;
                                    int detEyeOpen = 0;
                                    try {
                                        // Both flags fall back to 0 when faceDetConfig is absent
                                        // or cannot be parsed.
                                        if (json.has("faceDetConfig")) {
                                            JSONObject faceDetect = new JSONObject(json.getString("faceDetConfig"));
                                            brushFaceWiningness = faceDetect.optInt("brushFaceWillingness");
                                            detEyeOpen = faceDetect.optInt("flagDetEyeOpen");
                                        }
                                    } catch (Exception e) {
                                        brushFaceWiningness = 0;
                                        detEyeOpen = 0;
                                    }
                                    FaceLivenessConfig config = new FaceLivenessConfig(-1, brushFaceWiningness, this.outer.aesKeys.getEdk().getBytes(), detEyeOpen);
                                    faceDetConfigSuc = livenessDet.wrapFaceLivenessDetConfigure(config);
                                    // On -300 the detector is initialised again and the same
                                    // config is applied once more. The second result is final.
                                    if (faceDetConfigSuc == -300) {
                                        LogTracker.log("FaceSubFrag2", "retry init livenessDet.", true);
                                        this.outer.initLivenessDet();
                                        faceDetConfigSuc = livenessDet.wrapFaceLivenessDetConfigure(config);
                                    }
                                    LogTracker.log("FaceSubFrag2", "faceDet so config " + faceDetConfigSuc, true);
                                }
                            }
                            // The keys reach the upload config even when no detector or edk is
                            // available.
                            if (!(this.outer.hostFragment == null || this.outer.hostFragment.getUploadConfig() == null)) {
                                this.outer.hostFragment.getUploadConfig().setAesKeys(this.outer.aesKeys);
                            }
                        }
                    } catch (Exception e) {
                        LogTracker.log("FaceSubFrag2", "faceDet loading " + e.getMessage(), true);
                    }
                }
                // This returns before the remaining keys are read and before setVerifyData and the
                // preview start. Retry restarts detection; cancel leaves as if the user pressed
                // back.
                if (faceDetConfigSuc != 1 && this.outer.dialogBuilder != null) {
                    if (this.outer.dialogBuilder.isShowing()) {
                        this.outer.dialogBuilder.dismiss();
                    }
                    this.outer.dialogBuilder.init(this.outer.getContext(), CommonDialog.MODE.CONFIRM)
                            .setMessage(Utils.getString(R.string.yoda_face_config_param_error), 17.0f).setTitleVisibility(8)
                            .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> this.outer.handler.post(() -> {
                                LogTracker.log("FaceSubFrag2", "faceDet so config onError, click retry button.", true);
                                this.outer.dialogBuilder.dismiss();
                                this.outer.dialogShowing = false;
                                this.outer.restartDetection();
                            }))
                            .setNegativeButton(Utils.getString(R.string.yoda_dialog_cancel), 17, view -> {
                                this.outer.dialogBuilder.dismiss();
                                this.outer.dialogShowing = false;
                                this.outer.backPressedByUser = true;
                                if (this.outer.getActivity() != null) {
                                    this.outer.getActivity().onBackPressed();
                                }
                            }).show();
                    this.outer.dialogShowing = true;
                    // Detection is paused while the dialog is up.
                    this.outer.pauseDetection();
                    return;
                }
                if (json.has("feLiveType")) {
                    String feLiveType = json.getString("feLiveType");
                    this.outer.feLiveType = new FeLiveType(feLiveType);
                    this.outer.cameraManager.setFeLiveType(this.outer.feLiveType);
                }
                if (json.has("fileListLimitV2")) {
                    // fileListLimitV2 defaults to 0 when absent. fileRegex defaults to an empty
                    // string, so values from an earlier reply do not carry over.
                    this.outer.fileListLimit = json.optInt("fileListLimitV2", 0);
                    this.outer.cameraManager.setFileLimit(this.outer.fileListLimit);
                } else {
                    this.outer.cameraManager.setFileLimit(0);
                }
                if (json.has("fileRegex")) {
                    this.outer.cameraManager.setFileRegex(json.optString("fileRegex", ""));
                } else {
                    this.outer.cameraManager.setFileRegex("");
                }
            } catch (Exception e) {
                // Unlike the other parameter errors, the callback here fires at once with no
                // toast. The method also goes on to setVerifyData and the preview start.
                if (this.outer.hostFragment != null) {
                    this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                    this.outer.hostFragment.commitLaunchStatus("yoda_face_verify_launch_status", "face_fragment2");
                    if (this.outer.hostFragment.callback != null) {
                        this.outer.hostFragment.callback.onError(request, new Error(-1, "参数错误"));
                    }
                }
            }
        } else {
            if (this.outer.hostFragment != null) {
                this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                this.outer.hostFragment.commitLaunchStatus("yoda_face_verify_launch_status", "face_fragment2");
            }
            try {
                Utils.showToast(this.outer.getActivity(), "参数错误");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.outer.handler.postDelayed(() -> {
                if (this.outer.hostFragment != null && this.outer.hostFragment.callback != null) {
                    this.outer.hostFragment.callback.onError(request, new Error(-1, "参数错误"));
                }
            }, 500);
        }
        // This runs after every path that does not return early, including the outer catch and a
        // null data map.
        if (this.outer.cameraManager != null) {
            this.outer.cameraManager.setVerifyData(this.outer.requestCode, this.outer.verifyInfo);
        }
        if (this.outer.specifiedAction > 0) {
            // The first camera step is the first entry of actionSeq when one was parsed. Otherwise
            // specifiedAction is used.
            if (this.outer.actionSeq == null || this.outer.actionSeq.length <= 0) {
                this.outer.cameraManager.setWhich(this.outer.specifiedAction);
            } else {
                this.outer.cameraManager.setWhich(this.outer.actionSeq[0]);
            }
            // The preview starts 200 ms later, and only if the activity is still active. The start
            // time is recorded and the launch status committed either way.
            this.outer.handler.postDelayed(() -> {
                try {
                    LogTracker.log("FaceSubFrag2", "info.onSuccess, start preview.", true);
                    if (this.outer.isActivityActive()) {
                        this.outer.cameraManager.startPreview();
                    } else {
                        LogTracker.log("FaceSubFrag2", "info.onSuccess, prepare start preview, but activity paused. requestCode = " + this.outer.requestCode, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (this.outer.hostFragment != null) {
                        // 707 is reported here when the preview start throws.
                        this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 707);
                    }
                }
                this.outer.previewStartTime = System.currentTimeMillis();
                if (this.outer.hostFragment != null) {
                    this.outer.hostFragment.commitLaunchStatus("yoda_face_verify_launch_status", "face_fragment2");
                }
            }, 200);
        }
    }

    @Override
    public void onError(String request, @NonNull Error error) {
        LogTracker.log("FaceSubFrag2", "info.onError, requestCode = " + request, true);
        this.outer.hideLoading();
        List<String> icons = null;
        // Icons are only shown for icon error codes. A null or empty icon list falls back to the
        // fragment's defaults.
        if (Strategy.isIconErrorCode(error.code)) {
            icons = (error.icons == null || error.icons.isEmpty()) ? this.outer.getDefaultIcons() : error.icons;
        }
        // There are three branches: retryable errors, network errors, and the rest. Each one
        // dismisses any open dialog before building its own.
        if (this.outer.isRetryError(request, error)) {
            this.outer.dialogShowing = true;
            if (this.outer.dialogBuilder.isShowing()) {
                this.outer.dialogBuilder.dismiss();
            }
            this.outer.dialogBuilder.init(this.outer.getContext(), CommonDialog.MODE.CONFIRM).setMessage(error.message, 17.0f).setTitleVisibility(8)
                    .setNegativeButton(this.outer.cancelText, 17, view -> {
                        if (this.outer.hostFragment != null) {
                            // Cancel reports 704 for a fatal error and 703 otherwise, commits,
                            // then cancels verification. The other two branches do the same.
                            if (this.outer.hostFragment.isFatalError(error)) {
                                this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 704);
                            } else {
                                this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                            }
                            this.outer.hostFragment.commitLaunchStatus("yoda_face_verify_launch_status", "face_fragment2");
                        }
                        this.outer.dialogShowing = true;
                        this.outer.dialogBuilder.dismiss();
                        this.outer.dialogShowing = false;
                        this.outer.cancelVerify();
                    })
                    .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> this.outer.handler.post(() -> {
                        LogTracker.log("FaceSubFrag2", "info.onError, click retry button.", true);
                        this.outer.dialogBuilder.dismiss();
                        this.outer.dialogShowing = false;
                        // The preview is stopped before detection restarts.
                        this.outer.cameraManager.stopPreview();
                        this.outer.restartDetection();
                    }))
                    .setIcons(icons).show();
        } else if (this.outer.isNetworkError(request, error, false)) {
            // Detection is paused before the network dialog is shown. Retry restarts it.
            this.outer.pauseDetection();
            if (this.outer.dialogBuilder != null) {
                if (this.outer.dialogBuilder.isShowing()) {
                    this.outer.dialogBuilder.dismiss();
                }
                String cancelText = this.outer.cancelText;
                this.outer.dialogBuilder.init(this.outer.getContext(), CommonDialog.MODE.CONFIRM).setMessage(Utils.getString(R.string.yoda_net_check_error_tips2), 17.0f).setTitleVisibility(8)
                        .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, view -> {
                            this.outer.dialogShowing = true;
                            this.outer.restartDetection();
                        })
                        .setNegativeButton(cancelText, 17, view -> {
                            if (this.outer.hostFragment != null) {
                                if (this.outer.hostFragment.isFatalError(error)) {
                                    this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 704);
                                } else {
                                    this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                                }
                                this.outer.hostFragment.commitLaunchStatus("yoda_face_verify_launch_status", "face_fragment2");
                            }
                            this.outer.dialogBuilder.dismiss();
                            this.outer.dialogShowing = false;
                            this.outer.cancelVerify();
                        })
                        .setIcons(icons).show();
            }
        } else {
            // This marks the error as having been shown to the user before it is forwarded.
            error.YODErrorUserInteractionKey = 1;
            this.outer.dialogShowing = true;
            if (this.outer.dialogBuilder != null) {
                if (this.outer.dialogBuilder.isShowing()) {
                    this.outer.dialogBuilder.dismiss();
                }
                this.outer.dialogBuilder.init(this.outer.getContext(), CommonDialog.MODE.CONFIRM).setMessage(error.message, 17.0f).setTitleVisibility(8)
                        .setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, view -> {
                            if (this.outer.hostFragment != null) {
                                if (this.outer.hostFragment.isFatalError(error)) {
                                    this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 704);
                                } else {
                                    this.outer.hostFragment.reportLaunchStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
                                }
                                this.outer.hostFragment.commitLaunchStatus("yoda_face_verify_launch_status", "face_fragment2");
                            }
                            this.outer.dialogBuilder.dismiss();
                            this.outer.dialogShowing = false;
                            this.outer.cancelVerify();
                        })
                        .setPositiveButton(this.outer.confirmText, 17, view -> {
                            this.outer.dialogBuilder.dismiss();
                            this.outer.dialogShowing = false;
                            // Confirm finishes with the current verify result and then passes the
                            // original error to the host callback.
                            this.outer.finishVerify(this.outer.verifyResult);
                            if (this.outer.hostFragment != null && this.outer.hostFragment.callback != null) {
                                this.outer.hostFragment.callback.onError(request, error);
                            }
                        })
                        .setIcons(icons).show();
            }
        }
    }
}
