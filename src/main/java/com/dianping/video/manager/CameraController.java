/*
 * Drives the legacy android.hardware.Camera API behind ICameraController. openCamera gets a camera
 * from Privacy.createCamera and sets sizes, focus and flash for video or picture mode. It then
 * attaches the SurfaceTexture and one reusable NV21 buffer, and starts the preview. Frames return
 * through onPreviewFrame, which reports the first frame to the OnCameraCallBack, hands each frame
 * to the frame callback and then gives the buffer back to the camera. Tap focus runs autoFocus on
 * computed areas; after a success, a delayed handler message restores the mode's continuous focus,
 * waiting for the gyroscope helper to see movement stop when one is set. setPreviewTexture must
 * come before openCamera, or the open fails and reports -999.
 */
package com.dianping.video.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.monitor.MonitorServiceProxy;
import com.dianping.video.util.CameraUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.GyroscopeSensorHelper;
import com.dianping.video.util.Log;
import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements Camera.PreviewCallback so that this instance receives the buffered preview frames
 * registered in openCamera and setPreviewCallback.
 */
public class CameraController implements ICameraController, Camera.PreviewCallback {
    protected static final boolean DEBUG = true;
    /**
     * Static, so one chosen preview size is shared by all instances; only configureVideoParams
     * writes it, so picture mode keeps whatever size was stored last (1280x720 at start).
     */
    public static int previewWidth = 1280;
    public static int previewHeight = 720;
    /**
     * About 1.778; with the 0.2 tolerance in isAspectMatch, 16:10 (1.6, off by 0.178) still
     * matches while 4:3 (1.333) and 2:1 (off by 0.222) do not.
     */
    private static final float ASPECT_RATIO_16_9 = 16.0f / 9.0f;

    private static final int MSG_FOCUS = 1;
    /**
     * Wait after a successful tap focus before MSG_FOCUS restores the mode's default focus.
     */
    private static final int FOCUS_DELAY_MS = 3000;

    private static final String TAG = "CameraLoader";
    /**
     * Chooses configureVideoParams or configurePictureParams in openCamera and the continuous
     * focus mode in applyFocusMode.
     */
    private int captureMode = MODE_VIDEO;

    public static final int MODE_VIDEO = 0;
    public static final int MODE_PICTURE = 1;

    /**
     * Size that selectPreviewSize returns when the device lists it exactly; set through
     * setPreviewSize and read only at the next openCamera.
     */
    private int requestedWidth = 1280;
    private int requestedHeight = 720;

    // 0 = off, 1 = on, 2 = auto
    private int flashMode = 0;

    /**
     * Null whenever the camera is not open; releaseCamera clears it after a successful release.
     */
    protected MtCamera camera;

    protected SurfaceTexture surfaceTexture;
    protected int cameraId;
    /**
     * Becomes true only after startPreview returns in openCamera, so a repeated openCamera is
     * ignored and a failed one can be retried.
     */
    private boolean cameraOpened = false;
    private Context context;
    /**
     * Reset on each open so that the first frame after every open triggers notifyInitState(200)
     * exactly once.
     */
    private boolean previewStarted = false;
    private String callerName;
    /**
     * Set by focusAtPoint; when true, the tapped focus area is kept and no restore is scheduled.
     */
    private boolean continuousFocus = false;
    private boolean focusPending = false; // True if waiting for camera to stop shaking to focus
    private GyroscopeSensorHelper gyroscopeHelper;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this controller, so
     * MSG_FOCUS runs on that thread.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FOCUS) {
                // Without a gyroscope helper, the default focus mode is restored as soon as the
                // delay ends.
                if (gyroscopeHelper == null) {
                    applyFocusMode();
                } else {
                    // Cleared so that only movement seen after this message can arm the restore.
                    focusPending = false;

                    // Registered under the key "focus", which focusAtPoint and onMovementStopped
                    // use to remove it.
                    gyroscopeHelper.addCallback("focus", new GyroscopeSensorHelper.MovementDetectCallback() {
                        @Override
                        public void onMovementStopped() {
                            // A stop with no prior movement of level 1 or more does nothing, so
                            // the tapped focus stays until the phone is moved and then settles.
                            if (focusPending) {
                                applyFocusMode();
                                if (gyroscopeHelper != null) {
                                    gyroscopeHelper.removeCallback("focus");
                                }
                            }
                        }

                        @Override
                        public void onMovementLevelChanged(int level) {
                            if (level >= 1) {
                                focusPending = true;
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Callback for auto focus. After a successful focus, schedules a return to the default focus
     * mode unless the focus should be kept.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // A failed focus schedules nothing, so the tapped AUTO mode and its areas stay in
            // place.
            if (!success)
                return;

            // Dropping the earlier message makes each successful focus restart the 3-second wait
            // instead of stacking restores.
            focusHandler.removeMessages(MSG_FOCUS);
            if (!continuousFocus)
                focusHandler.sendEmptyMessageDelayed(MSG_FOCUS, FOCUS_DELAY_MS);
        }
    };
    /**
     * Single NV21 buffer shared by every open; it is reallocated only when the preview size
     * changes.
     */
    private byte[] previewBuffer;

    public CameraController(Context context, String callerName) {
        this.context = context;
        this.callerName = callerName;
    }

    /**
     * 判断是否匹配指定的比例（误差0.2）
     */
    private boolean isAspectMatch(Camera.Size size, float expectAspectRatio) {
        // For example, 1280x720 gives 1.778 and matches 16:9 exactly, while 640x480 gives 1.333,
        // off by 0.444, and fails.
        float ratio = (float) size.width / size.height;
        return Math.abs(ratio - expectAspectRatio) < 0.2;
    }

    /**
     * Sorts the caller's list in place, widest first, and returns the widest size that matches the
     * aspect. For 4032x3024, 3840x2160 and 1920x1080, the first is 4:3 and is skipped, so
     * 3840x2160 is chosen.
     */
    private Camera.Size selectPictureSize(List<Camera.Size> sizes, float expectAspectRatio) {
        Collections.sort(sizes, new CameraSizeDescendComparator());
        int index = 0;
        for (Camera.Size size : sizes) {
            if (isAspectMatch(size, expectAspectRatio))
                break;
            index++;
        }
        // If nothing matched, index equals the list size and the widest size is used; an empty
        // list makes get(0) throw, which openCamera catches and reports as -999.
        return sizes.get(index == sizes.size() ? 0 : index);
    }

    private class CameraSizeDescendComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Only widths are compared, so sizes of equal width keep their input order under the
            // stable Collections.sort.
            if (lhs.width == rhs.width)
                return 0;
            else
                return lhs.width > rhs.width ? -1 : 1;
        }
    }

    private class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width)
                return 0;
            else if (lhs.width > rhs.width)
                return 1;
            else
                return -1;
        }
    }

    /**
     * 找到合适的预览尺寸(满足要求的宽度并且未缩放的情况)
     */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes, float expectAspectRatio, int minWidth) {
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i).width == requestedWidth && sizes.get(i).height == requestedHeight) {
                return sizes.get(i);
            }
        }
        Collections.sort(sizes, new CameraSizeComparator());
        int index = 0;
        for (Camera.Size size : sizes) {
            if (size.width >= minWidth && isAspectMatch(size, expectAspectRatio))
                break;
            index++;
        }
        // Falls back to the narrowest size when no size meets both width and aspect.
        return sizes.get(index == sizes.size() ? 0 : index);
    }

    private void notifyInitState(int errorCode) {
        if (cameraCallback != null) {
            // Elapsed time is measured from initStartTime, set at the start of openCamera, so it
            // covers the open plus, for code 200, the wait for the first frame.
            cameraCallback.onInitState(errorCode, (int) (System.currentTimeMillis() - initStartTime));
        }
    }

    /**
     * Runs inside openCamera's try block, before the preview starts; it logs every supported size
     * and frame rate, then sets sizes, focus and flash in a single setCameraParameters call.
     */
    private void configureVideoParams() {
        if (camera != null) {
            Camera.Parameters params = CameraUtils.getCameraParameters(camera);
            if (params == null) {
                CodeLogProxy.getInstance().logVerbose(CameraController.class, "setVideoCameraParams fail ,params is null");
                return;
            }
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            for (Camera.Size size : previewSizes) {
                Log.debug("supportPreviewSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + size.width * 1.0f / size.height);
            }
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            for (Camera.Size size : pictureSizes) {
                Log.debug("supportPictureSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + size.width * 1.0f / size.height);
            }
            List supported = params.getSupportedPreviewFrameRates();
            for (Object frameRate : supported) {
                Log.debug(TAG, "preview frame rate:" + ((Integer) frameRate).intValue());
            }

            List supportedFpsRange = params.getSupportedPreviewFpsRange();
            for (int i = 0; i < supportedFpsRange.size(); i++) {
                int[] o = (int[]) supportedFpsRange.get(i);
                Log.debug(TAG, "==============================");
                for (int j = 0; j < o.length; j++) {
                    Log.debug(TAG, "preview fps:" + ((Integer) o[j]).intValue());
                }

            }
            Camera.Size preViewSize = selectPreviewSize(previewSizes, ASPECT_RATIO_16_9, 1280);
            // Picture size uses the same rule as the preview, so it equals the requested size when
            // the device supports it.
            Camera.Size picSize = selectPreviewSize(pictureSizes, ASPECT_RATIO_16_9, 1280);
            int videoWidth = preViewSize.width;
            int videoHeight = preViewSize.height;
            // Publishes the chosen size for getPreviewWidth and getPreviewHeight, which also give
            // the dimensions passed with each frame.
            previewWidth = preViewSize.width;
            previewHeight = videoHeight;
            int picWidth = picSize.width;
            int picHeight = picSize.height;
            params.setPreviewSize(videoWidth, videoHeight);
            params.setPictureSize(picWidth, picHeight);
            Log.debug(TAG, String.format("PreviewSize Width %dx Height %d", picWidth, picHeight));
            // Prefers continuous video focus and otherwise uses AUTO; if neither is listed, the
            // camera's current focus mode is kept.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // A null flash list means the camera has no flash modes, and the stored mode is then
            // not applied.
            if (params.getSupportedFlashModes() != null
                    && params.getSupportedFlashModes().contains(getFlashModeString())) {
                params.setFlashMode(getFlashModeString());
            }
            CameraUtils.setCameraParameters(camera, params);
        }
    }


    /**
     * Maps a view point to the camera's area space of -1000..1000 on both axes, rotated by the
     * display orientation, and returns a square 200*areaMultiple units wide. With orientation 90,
     * a tap at (1080, 0) in a 1080x1920 view gives x=1000 and y=-1000, which become (-1000,
     * -1000), so the rect is (-1000, -1000, -800, -800).
     */
    private Rect calculateFocusRect(float x, float y, float areaMultiple, int viewWidth, int viewHeight) {
        int areaSize = Float.valueOf(200.0f * areaMultiple).intValue();
        x = x / viewWidth * 2000.0F - 1000.0F;
        y = y / viewHeight * 2000.0F - 1000.0F;
        int temp;
        switch (getDisplayOrientation()) {
            case 90:
                x = -x;
                temp = (int) x;
                x = y;
                y = temp;
                break;
            case 180:
                x = -x;
                y = -y;
                break;
            case 270:
                temp = (int) x;
                x = -y;
                y = temp;
                break;
            default:

        }
        // Right and bottom come from the clamped left and top, so a square pushed against -1000
        // keeps its full size, while one near +1000 shrinks; for example, left 900 gives right
        // 1000.
        int left = CameraController.this.clamp((int) x - areaSize / 2, -1000, 1000);
        int top = CameraController.this.clamp((int) y - areaSize / 2, -1000, 1000);
        int right = CameraController.this.clamp(left + areaSize, -1000, 1000);
        int bottom = CameraController.this.clamp(top + areaSize, -1000, 1000);
        RectF rectF = new RectF(left, top, right, bottom);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Cancels any running autofocus, then sets the continuous mode that fits captureMode, falling
     * back to AUTO. The MSG_FOCUS handler calls it to undo a tap focus; after releaseCamera the
     * null check makes a late message harmless.
     */
    void applyFocusMode() {
        if (camera == null)
            return;
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null) {
            if (captureMode == MODE_VIDEO
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (captureMode == MODE_PICTURE &&
                    parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        camera.setParameters(parameters);
    }

    /**
     * Chooses the preview size as configureVideoParams does, but takes the widest 16:9-like
     * picture size, and does not update the static previewWidth and previewHeight.
     */
    protected void configurePictureParams() {
        if (camera != null) {
            Camera.Parameters params = CameraUtils.getCameraParameters(camera);
            if (params == null) {
                CodeLogProxy.getInstance().logVerbose(CameraController.class, "setPictureCameraParams fail ,params is null");
                return;
            }
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            Camera.Size preViewSize = selectPreviewSize(previewSizes, ASPECT_RATIO_16_9, 1280);
            Camera.Size picSize = selectPictureSize(pictureSizes, ASPECT_RATIO_16_9);
            int picWidth = picSize.width;
            int picHeight = picSize.height;
            params.setPreviewSize(preViewSize.width, preViewSize.height);
            params.setPictureSize(picWidth, picHeight);
            Log.debug(TAG, String.format("picture previewSize Width %d Height %d", picWidth, picHeight));

            if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (params.getSupportedFocusModes() != null &&
                    params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (params.getSupportedFlashModes() != null
                    && params.getSupportedFlashModes().contains(getFlashModeString())) {
                params.setFlashMode(getFlashModeString());
            }
            CameraUtils.setCameraParameters(camera, params);
        }
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;

    }

    @Override
    public int getSensorOrientation() {
        // Reads static camera info for cameraId, so it works whether or not the camera is open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    @Override
    public int getDisplayOrientation() {
        // Casts the stored context to Activity; any other context throws ClassCastException, which
        // openCamera catches and reports as -999, while focusAtPoint lets it propagate.
        return CameraUtils.getCameraDisplayOrientation((Activity) context, cameraId);
    }

    /**
     * 设置摄像头模式(视频录制或拍照)
     */
    public void setCaptureModeSilently(int captureMode) {
        // Only stores the mode; it takes effect at the next openCamera and in the next
        // applyFocusMode.
        this.captureMode = captureMode;
    }

    private long initStartTime;

    /**
     * 设置摄像头模式(视频录制或拍照)
     */
    public void setCaptureMode(int captureMode) {
        // Setting the current mode is a no-op; a change closes and reopens the camera so that the
        // mode's sizes and focus are applied, which needs the preview texture still set.
        if (this.captureMode == captureMode) {
            return;
        }
        this.captureMode = captureMode;
        //重启相机加载正确的配置
        releaseCamera();
        openCamera();
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        // The callback always gets an answer: (null, null) when the camera is not open or when
        // takePictureSimple throws.
        if (camera == null || !cameraOpened) {
            if (pictureCallback != null) {
                pictureCallback.onPictureTaken(null, null);
            }
            return;
        }
        try {
            camera.takePictureSimple(null, null, pictureCallback);
        } catch (Exception ex) {
            try {
                if (pictureCallback != null) {
                    pictureCallback.onPictureTaken(null, null);
                }

                // A failed capture may leave the preview stopped, so it is restarted here; a
                // failure here is only logged.
                camera.startPreview();
            } catch (Exception e) {
                CodeLogProxy.getInstance().logVerbose(CameraController.class, "take picture repreview faile ,info is " + CommonUtil.stackTraceToString(e));
            }
            CodeLogProxy.getInstance().logVerbose(CameraController.class, "take picture faile ,info is " + CommonUtil.stackTraceToString(ex));
        }
    }

    @Override
    public boolean isFrontCamera() {
        // Treats camera id 1, the value of CAMERA_FACING_FRONT, as the front camera.
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public void setFlashMode(int flashModeMT) {
        // Stored even when the camera is closed, so the next openCamera applies it; an open camera
        // gets it at once only if it lists that mode.
        this.flashMode = flashModeMT;
        if (camera == null)
            return;
        Camera.Parameters params = CameraUtils.getCameraParameters(camera);
        if (params == null) {
            CodeLogProxy.getInstance().logVerbose(CameraController.class, "setPictureCameraParams fail ,params is null");
            return;
        }
        if (params.getSupportedFlashModes() != null
                && params.getSupportedFlashModes().contains(getFlashModeString())) {
            params.setFlashMode(getFlashModeString());
        }
        CameraUtils.setCameraParameters(camera, params);
    }

    @Override
    public float getExposureCompensation() {
        return 0;
    }

    @Override
    public void setExposureCompensation(float exposureCompensation) {

    }

    @Override
    public float getZoom() {
        return 0;
    }

    @Override
    public void setZoom(float zoom) {

    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Only stored; selectPreviewSize uses it at the next openCamera.
        requestedWidth = width;
        requestedHeight = height;
    }

    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public void turnOnTorch() {
        // Acts only when flash mode is 1 (on), switching to the torch if the device lists it.
        if (camera != null && flashMode == 1) {
            Camera.Parameters params = CameraUtils.getCameraParameters(camera);
            if (params == null) {
                CodeLogProxy.getInstance().logVerbose(CameraController.class, "setPictureCameraParams fail ,params is null");
                return;
            }
            if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes()
                    .contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            CameraUtils.setCameraParameters(camera, params);
        }
    }

    @Override
    public void openCamera() {
        if (cameraOpened) {
            return;
        }
        CodeLogProxy.getInstance().logDebug(CameraController.class, TAG, "init camera");
        try {

            // Start of the timing reported by notifyInitState and by the camera1open event.
            initStartTime = System.currentTimeMillis();
            previewStarted = false;
            camera = Privacy.createCamera(callerName, cameraId);
            // A missing camera or texture is released and reported as -999 with the elapsed time,
            // and cameraOpened stays false.
            if (camera == null || surfaceTexture == null) {
                CodeLogProxy.getInstance().logDebug(CameraController.class, TAG, "status error ; camera is not null : " + (camera == null) + " ; mSurfaceTexture is not null : " + (surfaceTexture != null ? false : true));
                releaseCamera();
                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera1open", -999, 0, 0, (int) (System.currentTimeMillis() - initStartTime));
                notifyInitState(-999);
                return;
            }
            MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera1open", 200, 0, 0,
                    (int) (System.currentTimeMillis() - initStartTime));
            if (captureMode == MODE_VIDEO) {
                configureVideoParams();
            } else {
                configurePictureParams();
            }
            // Orientation and texture are set before startPreview, as the preview needs a target.
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewTexture(surfaceTexture);

            Camera.Parameters cameraParamters = CameraUtils.getCameraParameters(camera);
            // NV21 frame: width * height * 3 / 2 bytes
            if (cameraParamters != null && (previewBuffer == null || previewBuffer.length
                    != cameraParamters.getPreviewSize().width * cameraParamters.getPreviewSize().height * 3 / 2)) {
                // For 1280x720, 1280*720*3/2 = 1,382,400 bytes.
                previewBuffer = new byte[(cameraParamters.getPreviewSize().width * cameraParamters.getPreviewSize().height * 3 / 2)];
            }
            // With one buffer, frames that arrive while it is out are dropped until onPreviewFrame
            // gives it back.
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            long previewStartTime = System.currentTimeMillis();
            camera.startPreview();
            MonitorServiceProxy.getInstance()
                    .reportEvent(System.currentTimeMillis(), "camera1preview", 200, 0, 0, (int) (System.currentTimeMillis() - previewStartTime));
            // Set last, so an exception at any step above leaves it false after the catch releases
            // the camera.
            cameraOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            CodeLogProxy.getInstance().logInfo(CameraController.class, TAG, "e = " + CommonUtil.stackTraceToString(e));
            notifyInitState(-999);
        }
    }

    @Override
    public void startPreview() {
        // Only resumes a camera opened by openCamera.
        if (camera != null && cameraOpened) {
            camera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        // Leaves cameraOpened true, so startPreview can resume without reopening.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** 0 while closed, 2 once the camera is open (the camera2 controller's state values). */
    @Override
    public int getCameraState() {
        return cameraOpened ? 2 : 0;
    }

    @Override
    public int getFlashMode() {
        return flashMode;
    }

    /** Stops the preview and releases the camera, like releaseCamera. */
    @Override
    public void release() {
        releaseCamera();
    }

    /** Closes the camera: it is released, as camera1 has no separate close. */
    @Override
    public void closeCamera() {
        releaseCamera();
    }

    @Override
    public void releaseCamera() {
        // stopPreview is tried on its own so that release is still attempted if it throws; the
        // camera is cleared only if release succeeds, while cameraOpened is always reset.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.debug(TAG, "releaseCamera");
        }
        cameraOpened = false;
    }

    @Override
    public void turnOffTorch() {
        if (camera != null && flashMode == 1) {
            Camera.Parameters params = CameraUtils.getCameraParameters(camera);
            if (params == null) {
                CodeLogProxy.getInstance().logVerbose(CameraController.class, "setPictureCameraParams fail ,params is null");
                return;
            }
            if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes()
                    .contains(Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            CameraUtils.setCameraParameters(camera, params);
        }
    }

    @Override
    public void switchCamera() {
        // Id 0 becomes 1 (front); any other id becomes 0 (back). The camera is then reopened with
        // the stored texture.
        cameraId = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Log.debug(TAG, "switchCamera cameraId = " + cameraId);
        releaseCamera();
        openCamera();
    }

    @Override
    public boolean isCameraOpen() {
        return cameraOpened;
    }

    @Override
    public String getCameraName() {
        return "camera1";
    }

    @Override
    public void setGyroscopeHelper(GyroscopeSensorHelper gyroscopeHelper) {
        // Null disables waiting for stillness before focus is restored.
        this.gyroscopeHelper = gyroscopeHelper;
    }

    private ICameraController.OnCameraCallBack cameraCallback;

    @Override
    public void setCameraCallback(ICameraController.OnCameraCallBack cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    ICameraController.OnPreviewFrameCallBack previewCallback;

    @Override
    public void setPreviewCallback(ICameraController.OnPreviewFrameCallBack preViewCallback) {
        // Shares the lock held by onPreviewFrame, so a frame being delivered sees either the old
        // callback or the new one, never a half-set state.
        synchronized (this) {
            this.previewCallback = preViewCallback;
        }
        // With no camera the callback is only stored; openCamera always registers this instance
        // for frames.
        if (camera == null)
            return;
        if (preViewCallback == null) {
            camera.setPreviewCallbackWithBuffer(null);
        } else {
            // Returns the buffer before registering, so frames keep flowing after a null callback
            // had stopped them.
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        synchronized (this) {
            // The first frame after an open is what reports success (200) to the camera callback.
            if (!previewStarted) {
                notifyInitState(200);
                previewStarted = true;
            }
            if (previewCallback != null) {
                // The data array is the shared preview buffer, returned to the camera right after
                // this call, so a callback that keeps a frame must copy it.
                previewCallback.onPreviewFrame(data, getPreviewWidth(), getPreviewHeight());
            }
        }
        if (this.camera != null) {
            // Uses the MtCamera field rather than the Camera argument; after release the field is
            // null and the buffer is not re-queued.
            this.camera.addCallbackBuffer(data);
        }
    }

    private String getFlashModeString() {
        // Maps 1 to on and 2 to auto; 0 and any other value mean off.
        switch (flashMode) {
            case 1:
                return Camera.Parameters.FLASH_MODE_ON;
            case 2:
                return Camera.Parameters.FLASH_MODE_AUTO;
            default:
                return Camera.Parameters.FLASH_MODE_OFF;

        }
    }

    @Override
    public void focusAtPoint(MotionEvent event, int width, int height, boolean continuousFocus) {
        if (camera == null)
            return;
        // Raw screen coordinates are scaled by width and height; focus uses a 200-unit square and
        // metering a 300-unit square around the same point.
        Rect focusRect = calculateFocusRect(event.getRawX(), event.getRawY(), 1f, width, height);
        Rect meteringRect = calculateFocusRect(event.getRawX(), event.getRawY(), 1.5f, width, height);
        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Weight 600 on the Camera.Area scale of 1 to 1000; areas are set only if the device
            // supports at least one.
            focusAreas.add(new Camera.Area(focusRect, 600));
            params.setFocusAreas(focusAreas);
        }

        if (params.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 600));
            params.setMeteringAreas(meteringAreas);
        }
        this.continuousFocus = continuousFocus;
        if (gyroscopeHelper != null) {
            // Cancels a pending restore from an earlier tap, both the gyroscope wait and the
            // delayed message, before this focus starts.
            gyroscopeHelper.removeCallback("focus");
        }
        focusHandler.removeMessages(MSG_FOCUS);
        camera.cancelAutoFocus();
        camera.setParameters(params);
        // autoFocusCallback then schedules the restore to continuous focus unless continuousFocus
        // is true.
        camera.autoFocus(autoFocusCallback);
    }

    public MtCamera getCamera() {
        // Null while the camera is closed.
        return camera;
    }
}
