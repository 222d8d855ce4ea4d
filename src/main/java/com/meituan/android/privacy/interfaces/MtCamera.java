/*
 * Mirrors the legacy android.hardware.Camera API under the Camera permission label, covering
 * preview, focus, zoom, face detection, picture capture and lock and unlock. attachCamera takes a
 * Camera and getCameraDevice returns one. reconnectCamera, setPreviewTexture and setPreviewDisplay
 * declare IOException.
 */
package com.meituan.android.privacy.interfaces;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

@RequiresPermission("Camera")
public interface MtCamera {
    void setOneShotPreviewCallback(Camera.PreviewCallback cb);

    void setErrorCallback(Camera.ErrorCallback cb);

    void setDisplayOrientation(int degrees);

    void setPreviewTexture(SurfaceTexture texture) throws IOException;

    void setZoom(int value);

    void cancelAutoFocus();

    /**
     * Takes the three-callback form (shutter, raw, jpeg), whereas takePicture also takes a
     * postview callback before jpeg.
     */
    void takePictureSimple(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                           Camera.PictureCallback jpeg);

    void stopFaceDetection();

    void setParameters(Camera.Parameters params);

    void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb);

    void setFaceDetectionListener(Camera.FaceDetectionListener listener);

    void startFaceDetection();

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

    /**
     * Pairs with setPreviewCallbackWithBuffer, which fills frames only into buffers supplied this
     * way.
     */
    void addCallbackBuffer(byte[] callbackBuffer);

    boolean enableShutterSound(boolean enabled);

    void stopPreview();

    void autoFocus(Camera.AutoFocusCallback cb);

    void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                     Camera.PictureCallback postview, Camera.PictureCallback jpeg);

    void startPreview();

    void setPreviewCallback(Camera.PreviewCallback cb);

    void stopSmoothZoom();

    Camera.Parameters getParameters();

    void unlock();

    void lock();

    void attachCamera(Camera camera);

    void release();

    Camera getCameraDevice();

    void reconnectCamera() throws IOException;
}
