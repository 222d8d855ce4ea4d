/*
 * Wraps one android.hardware.Camera behind the MtCamera interface so callers get a camera object
 * without touching the platform class directly. The constructor opens the device, and every method
 * then forwards to whichever Camera the field holds at that moment. attachCamera swaps that
 * target, so calls made after it go to the attached device. The wrapper adds no checks, state or
 * threading of its own, so the platform's own calling rules still apply to every forwarded call.
 */
package com.meituan.android.privacy.interfaces.def;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.meituan.android.privacy.interfaces.MtCamera;

import java.io.IOException;

/**
 * Wraps one Camera; every method forwards to it, some under names that differ from the platform
 * methods they call.
 */
public class DefCamera implements MtCamera {
    /**
     * The device every call forwards to. It is not final because attachCamera replaces it, and
     * release leaves the reference in place.
     */
    private Camera camera;

    /**
     * Opens the camera with the given id. Throws the platform's RuntimeException when it cannot be
     * opened (in use, disabled or missing).
     */
    public DefCamera(int cameraId) {
        // Privacy.createCamera catches the RuntimeException thrown here and returns null instead
        // of a camera.
        camera = Camera.open(cameraId);
    }

    @Override
    public void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        camera.setOneShotPreviewCallback(cb);
    }

    @Override
    public void setErrorCallback(Camera.ErrorCallback cb) {
        camera.setErrorCallback(cb);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) throws IOException {
        camera.setPreviewTexture(texture);
    }

    @Override
    public void setZoom(int value) {
        // Parameters are read, changed and written back as a whole, so only the zoom changes and
        // the camera's other current settings are kept.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(value);
        camera.setParameters(parameters);
    }

    @Override
    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    @Override
    public void takePictureSimple(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                  Camera.PictureCallback jpeg) {
        // This is the three-callback form of takePicture, without a postview callback.
        camera.takePicture(shutter, raw, jpeg);
    }

    @Override
    public void stopFaceDetection() {
        camera.stopFaceDetection();
    }

    @Override
    public void setParameters(Camera.Parameters params) {
        camera.setParameters(params);
    }

    @Override
    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        camera.setPreviewCallbackWithBuffer(cb);
    }

    @Override
    public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        camera.setFaceDetectionListener(listener);
    }

    @Override
    public void startFaceDetection() {
        camera.startFaceDetection();
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    @Override
    public void addCallbackBuffer(byte[] callbackBuffer) {
        camera.addCallbackBuffer(callbackBuffer);
    }

    @Override
    public boolean enableShutterSound(boolean enabled) {
        return camera.enableShutterSound(enabled);
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback cb) {
        camera.autoFocus(cb);
    }

    @Override
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                            Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        camera.takePicture(shutter, raw, postview, jpeg);
    }

    @Override
    public void startPreview() {
        camera.startPreview();
    }

    @Override
    public void setPreviewCallback(Camera.PreviewCallback cb) {
        camera.setPreviewCallback(cb);
    }

    @Override
    public void stopSmoothZoom() {
        camera.stopSmoothZoom();
    }

    @Override
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    @Override
    public void unlock() {
        camera.unlock();
    }

    @Override
    public void lock() {
        camera.lock();
    }

    @Override
    public void attachCamera(Camera camera) {
        // Replaces the target without releasing the previous camera, which stays with whoever held
        // it.
        this.camera = camera;
    }

    @Override
    public void release() {
        camera.release();
    }

    @Override
    public Camera getCameraDevice() {
        // Hands out the underlying Camera itself, so callers can reach platform methods that this
        // interface does not forward.
        return camera;
    }

    @Override
    public void reconnectCamera() throws IOException {
        // Forwards to Camera.reconnect under a different name.
        camera.reconnect();
    }
}
