package com.sankuai.scsx.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Arrays;

/**
 * The device's back camera, looking at an image ({@code -Dstart.camera=IMAGE}, relative to the
 * project): its preview is the image's size, and each frame buffer the app hands it comes back one
 * frame later (30 a second) filled with the image (NV21: its luminance, no colour), as does a
 * one-shot preview callback (the image is the one preview size the camera gives). As on a device,
 * it opens only for an app that holds the camera permission. Without an image there is no camera.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    @RealObject
    private Camera camera;
    private static byte[] frame;
    private static int width;
    private static int height;

    /** Puts a back camera (sensor turned 90°, as on a phone) in front of the image. */
    public static void show(File image) {
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        if (bitmap == null) {
            System.out.println("-- no image at " + image + ": the device has no camera");
            return;
        }
        // NV21 takes an even width and height
        width = bitmap.getWidth() & ~1;
        height = bitmap.getHeight() & ~1;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            frame[i] = (byte) ((77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8);
        }
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    static File file(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(System.getProperty("basedir", ".."), path).getAbsoluteFile();
    }

    @Resetter
    public static void reset() {
        frame = null;
        ShadowCamera.clearCameraInfo();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (frame != null) {
            parameters.setPreviewSize(width, height);
            // the one size the camera gives
            parameters.set("preview-size-values", width + "x" + height);
        }
        return parameters;
    }

    /** The next frame, 1/30 s later, goes to {@code callback} alone, once. */
    @Override
    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        if (frame == null || callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isPreviewing() && !isReleased()) {
                super.setOneShotPreviewCallback(null);
                callback.onPreviewFrame(frame.clone(), camera);
            }
        }, 33);
    }

    @Override
    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        if (frame == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isPreviewing() && !isReleased()) {
                System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, buffer.length));
                invokePreviewCallback(buffer);
            }
        }, 33);
    }
}
