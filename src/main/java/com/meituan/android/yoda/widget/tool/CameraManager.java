package com.meituan.android.yoda.widget.tool;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.FeLiveType;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.CameraSurfacePreview;

import java.io.IOException;
import java.util.Map;

/**
 * The face detection page's camera: what the prompt asks of the check (the actions, the light
 * rays, the files to keep, whether to record) and its preview, whose frame goes to the preview's
 * frame listener. What the camera does is told to its listener (the page's).
 */
public class CameraManager {
    /** The prompt's "videoRecord": the check is to be recorded too. */
    public boolean videoRecord;
    private final CameraSurfacePreview preview;
    private String[] faceRay;
    private int faceRayDuration;
    private int faceRayPicLeastNum;
    private int fileLimit;
    private String fileRegex;
    private String requestCode;
    private Map<String, String> verifyInfo;
    private final CameraListener listener;

    /**
     * The page's listener: the camera tells it that it opened or could not, that the live check
     * passed (with its picture) or broke off; the page's own steps after a pass (the network check,
     * a failed send) go through it too.
     */
    public interface CameraListener {
        void onCheckCameraSuccess();

        void onAttachFailDueToInit();

        /** The live check passed: its picture, a JPEG. */
        void onLiveCheckPass(byte[] jpeg);

        void onStartNetworkCheck();

        void onSendFail(Error error);

        void onCheckVerifyFail(String message);
    }

    /** The preview's frame is the passed check (no detector runs on this camera). */
    public CameraManager(CameraSurfacePreview preview, CameraListener listener) {
        this.preview = preview;
        this.listener = listener;
        preview.setFrameListener(jpeg -> listener.onLiveCheckPass(jpeg));
        preview.setErrorCallback((error, camera) -> {
            preview.stopPreview();
            listener.onCheckVerifyFail(Utils.getString(R.string.yoda_face_camera_error));
        });
    }

    public void setWhich(int which) {
        preview.setWhich(which);
    }

    public void setActionSeq(int[] actionSeq) {
        preview.setActionSeq(actionSeq);
    }

    public void setFeLiveType(FeLiveType feLiveType) {
        preview.setFeLiveType(feLiveType);
    }

    /** The colours lit on the face during the check (none: no light check). */
    public void setFaceRay(String[] faceRay) {
        this.faceRay = faceRay;
    }

    /** How long each light ray shows, and how many pictures under it are needed at least. */
    public void setFaceRayParam(int duration, int leastNum) {
        faceRayDuration = duration;
        faceRayPicLeastNum = leastNum;
    }

    /** How many files the check may keep (0: no limit) and which names. */
    public void setFileLimit(int fileLimit) {
        this.fileLimit = fileLimit;
    }

    public void setFileRegex(String fileRegex) {
        this.fileRegex = fileRegex;
    }

    /** The verification the frames are for. */
    public void setVerifyData(String requestCode, Map<String, String> verifyInfo) {
        this.requestCode = requestCode;
        this.verifyInfo = verifyInfo;
    }

    public void startPreview() throws IOException {
        preview.videoRecord = videoRecord;
        try {
            preview.startPreview();
        } catch (RuntimeException e) {
            // The camera is missing or taken: it cannot be opened.
            listener.onAttachFailDueToInit();
            return;
        }
        listener.onCheckCameraSuccess();
    }

    public void stopPreview() {
        preview.stopPreview();
    }
}
