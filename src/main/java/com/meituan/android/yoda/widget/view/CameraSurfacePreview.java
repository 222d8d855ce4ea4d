/*
 * Runs the front camera into this surface until one still is taken. startPreview opens a camera if
 * none is held, binds it to the surface holder, and registers this view for frames. The first
 * frame that reaches a set listener is compressed to JPEG, and the camera is stopped and released
 * before the listener is called. The error callback is read inside startPreview, so it must be set
 * before that call. A frame that comes while no frame listener is set is dropped, and the preview
 * keeps running.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.meituan.android.yoda.bean.FeLiveType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The face pages' camera preview: the front camera's picture shown on this surface; the first
 * frame after startPreview goes, as a JPEG, to the frame listener.
 */
public class CameraSurfacePreview extends SurfaceView implements Camera.PreviewCallback {
    /** The prompt's "videoRecord": the check is to be recorded too. */
    public boolean videoRecord;
    private int which;
    private int[] actionSeq;
    private FeLiveType feLiveType;
    /**
     * Null whenever no camera is held: startPreview sets it and stopPreview clears it, so a start
     * after a stop opens a new camera.
     */
    private Camera camera;
    private FrameListener frameListener;
    private Camera.ErrorCallback errorCallback;

    public interface FrameListener {
        void onFrame(byte[] jpeg);
    }

    public CameraSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    /** Told when the camera breaks off while it runs. */
    public void setErrorCallback(Camera.ErrorCallback callback) {
        errorCallback = callback;
    }

    /** The action the user is asked for now. */
    public void setWhich(int which) {
        this.which = which;
    }

    public void setActionSeq(int[] actionSeq) {
        this.actionSeq = actionSeq;
    }

    public void setFeLiveType(FeLiveType feLiveType) {
        this.feLiveType = feLiveType;
    }

    public void startPreview() throws IOException {
        // A camera still held is reused, so a second startPreview only rebinds the surface and
        // callbacks.
        if (camera == null) {
            camera = Camera.open(frontCameraId());
        }
        camera.setPreviewDisplay(getHolder());
        camera.setPreviewCallback(this);
        camera.setErrorCallback(errorCallback);
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            // The frame callback is removed before stopping, so no further frames reach
            // onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Covers frames that arrive after stopPreview has cleared the camera, and frames that
        // arrive before a listener is set.
        if (camera == null || frameListener == null) {
            return;
        }
        // The size comes from the camera's current parameters, and the bytes are read as NV21, the
        // camera API's default preview format.
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
        // The listener is copied first, so it runs only after the camera is released.
        FrameListener listener = frameListener;
        stopPreview();
        listener.onFrame(jpeg.toByteArray());
    }

    /**
     * Returns the index of the first camera that faces the front; if there is none, index 0 is
     * opened, whichever way that camera faces.
     */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }
}
