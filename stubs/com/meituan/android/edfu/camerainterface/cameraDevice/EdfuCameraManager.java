// Stand-in for the Edfu camera SDK's camera device manager: EdfuCameraManager (no camera device on this host).
package com.meituan.android.edfu.camerainterface.cameraDevice;

import android.graphics.Bitmap;

import com.meituan.android.edfu.camerainterface.camera.Size;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera device behind an Edfu camera view. This host has no camera: settings are kept,
 * opening reports a failure to the listeners, and no picture is taken.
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

    /** No camera is open, so no picture comes and the callback is not called. */
    public void takePicture() {
    }

    public void open() {
        for (OnCameraListener listener : listeners) {
            listener.onOpenFail(ERROR_NO_CAMERA, "no camera available");
        }
    }

    public void close() {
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

    /** Asks for the next preview frame; no camera is open, so none comes. */
    public void requestFrameWithBuffer() {
    }

    /** No camera here, so no flash. */
    public boolean isFlashLightSupported() {
        return false;
    }
}
