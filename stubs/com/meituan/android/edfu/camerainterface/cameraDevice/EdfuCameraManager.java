// Stand-in for the Edfu camera SDK's camera device manager: EdfuCameraManager, over the device's camera (the framework camera, opened through the privacy layer).
package com.meituan.android.edfu.camerainterface.cameraDevice;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.meituan.android.edfu.camerainterface.camera.Size;
import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera device behind an Edfu camera view: opening takes the device's camera of the view's
 * facing and starts its preview (the listeners hear that it is ready, or that it failed: no such
 * camera, or no permission); each preview frame (NV21) goes to the buffer callback, the first one
 * at once and each further one when asked for. Other settings are kept; no picture is taken.
 */
public class EdfuCameraManager implements ICameraDevice {

    /** Error code given to onOpenFail when no camera can be opened. */
    public static final int ERROR_NO_CAMERA = -1;

    public interface OnCameraListener {
        void onCameraReady(Object cameraTexture, Size textureSize);

        void onOpenFail(int errorCode, String message);
    }

    /** Receives preview frames: the data, its size, row stride, image format and rotation. */
    public interface OnCameraPreviewBufferCallback {
        void onDataAvailable(byte[] data, int width, int height, int stride, int imageFormat, int orientation);
    }

    public interface CameraPictureCallback {
        void onPictureTaken(byte[] data, Object camera, Bitmap bitmap);
    }

    private final List<OnCameraListener> listeners = new CopyOnWriteArrayList<>();
    private CameraPictureCallback pictureCallback;
    private int exposureCompensation;
    private float zoom = 1f;
    private boolean openFocusArea;
    private boolean oneShotMode = true;
    private OnCameraPreviewBufferCallback previewBufferCallback;
    private MtCamera camera;
    private int previewWidth;
    private int previewHeight;
    private int orientation;
    /** Whether a frame buffer is with the camera, so a frame is on its way. */
    private boolean frameAsked;

    public void addCameraListener(OnCameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeCameraListener(OnCameraListener listener) {
        listeners.remove(listener);
    }

    public void setPictureCallback(CameraPictureCallback callback) {
        pictureCallback = callback;
    }

    /** No picture is taken here, so the callback is not called. */
    public void takePicture() {
    }

    /** Opens the first camera of that facing under the privacy token and starts its preview; false when none opens. */
    public boolean open(int facing, String privacyToken) {
        if (camera != null) {
            return true;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Privacy.createCamera(privacyToken, id);
            }
        }
        if (camera == null) {
            for (OnCameraListener listener : listeners) {
                listener.onOpenFail(ERROR_NO_CAMERA, "no camera available");
            }
            return false;
        }
        orientation = info.orientation;
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallbackWithBuffer((data, device) -> {
            frameAsked = false;
            if (previewBufferCallback != null) {
                previewBufferCallback.onDataAvailable(data, previewWidth, previewHeight, previewWidth, ImageFormat.NV21, orientation);
            }
        });
        camera.startPreview();
        for (OnCameraListener listener : listeners) {
            listener.onCameraReady(null, new Size(previewWidth, previewHeight));
        }
        requestFrameWithBuffer();
        return true;
    }

    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            frameAsked = false;
        }
    }

    /** Whether taps choose the focus area. */
    public void setOpenFocusArea(boolean openFocusArea) {
        this.openFocusArea = openFocusArea;
    }

    /** No camera: there is nothing to focus. */
    public void setFocusArea(float x, float y, int viewWidth, int viewHeight, boolean forceUseAutoFocus) {
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    @Override
    public void setExposureCompensation(int exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    @Override
    public int getMinExposureCompensation() {
        return 0;
    }

    public int getMaxExposureCompensation() {
        return 0;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getMinZoomFactor() {
        return 1f;
    }

    public float getMaxZoomFactor() {
        return 1f;
    }

    /** Zooms by the factor, relative to no zoom. */
    @Override
    public void setZoomFactor(float zoomFactor) {
        this.zoom = zoomFactor;
    }

    /** Whether one frame is delivered per request (true) or frames are buffered for repeated requests. */
    public void setOneShotMode(boolean oneShotMode) {
        this.oneShotMode = oneShotMode;
    }

    public void setPreviewBufferCallback(OnCameraPreviewBufferCallback callback) {
        this.previewBufferCallback = callback;
    }

    /** Asks the open camera for the next preview frame, unless one is already on its way. */
    public void requestFrameWithBuffer() {
        if (camera != null && !frameAsked) {
            frameAsked = true;
            camera.addCallbackBuffer(new byte[previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
        }
    }

    /** No camera here, so no flash. */
    public boolean isFlashLightSupported() {
        return false;
    }
}
