package com.dianping.video.manager;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;

import com.dianping.video.util.GyroscopeSensorHelper;

/**
 * 统一camera接口
 */
public interface ICameraController {
    int STATE_IDLE = 0;
    int STATE_READY = 1;
    int STATE_ERROR = 2;

    void openCamera();

    boolean isCameraOpen();

    float getExposureCompensation();

    void setExposureCompensation(float compensation);

    float getZoom();

    void setZoom(float zoom);

    void startPreview();

    void stopPreview();

    int getCameraState();

    /**
     * CameraManager passes this id to CameraUtils.getCameraRotation to rotate back-camera photos
     * when its context is an Activity.
     */
    int getCameraId();

    void setPreviewTexture(SurfaceTexture texture);

    void setPreviewCallback(OnPreviewFrameCallBack callback);

    void setCameraCallback(OnCameraCallBack callback);

    /**
     * 设置陀螺仪传感器辅助类
     */
    void setGyroscopeHelper(GyroscopeSensorHelper gyroscopeHelper);

    void setFlashMode(@FlashMode int mode);

    int getFlashMode();

    void focusAtPoint(MotionEvent event, int pointerIndex, int orientation, boolean isFrontCamera);

    String getCameraName();

    void setPreviewSize(int width, int height);

    void release();

    void closeCamera();

    /**
     * CameraManager mirrors saved photos and picks their rotation from this result. It must
     * therefore match the camera currently open.
     */
    boolean isFrontCamera();

    interface OnPreviewFrameCallBack {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    interface OnCameraCallBack {
        void onInitState(int state, int cameraId);

        void onFakeFlashState(boolean fakeFlash);
    }

    /**
     * Flash control.
     */
    @interface FlashMode {
    }

    /**
     * 获取相机方向
     *
     * @return int 相机方向
     */
    int getSensorOrientation();

    /** 实际预览宽度。 */
    int getPreviewWidth();

    /** 实际预览高度。 */
    int getPreviewHeight();

    /** Switches between the front and the back camera. */
    void switchCamera();

    /**
     * Recording starts on this camera. Controllers that record from the preview as it is do
     * nothing here.
     */
    default void startRecord() {
    }

    /** Recording ended; the counterpart of startRecord. */
    default void endRecord() {
    }

    /** Orientation of the captured image; the sensor orientation unless a controller knows better. */
    default int getCameraOrientation() {
        return getSensorOrientation();
    }

    /** Rotation the preview needs on the display; the sensor orientation unless a controller knows better. */
    default int getDisplayOrientation() {
        return getSensorOrientation();
    }

    /** Torch on; controllers without torch control do nothing. */
    default void turnOnTorch() {
    }

    /** Torch off; controllers without torch control do nothing. */
    default void turnOffTorch() {
    }

    /** Releases the camera; by default the same as release. */
    default void releaseCamera() {
        release();
    }
}
