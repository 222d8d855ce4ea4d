package com.sankuai.saas.foundation.scancode.camera;

import android.hardware.Camera;

import com.sankuai.saas.common.util.log.SaLogger;

/**
 * Opens a camera for scanning.
 */
final class OpenCameraInterface {

    private OpenCameraInterface() {
    }

    /**
     * Opens the camera with the given id, or the first back-facing camera when the id is negative
     * (the first camera when none faces back). Null when there is no such camera or it cannot be
     * opened.
     */
    static Camera open(int cameraId) {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            SaLogger.warn("scancode", "No cameras");
            return null;
        }
        int index = cameraId;
        if (index < 0) {
            index = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    index = i;
                    break;
                }
            }
        } else if (index >= count) {
            SaLogger.warn("scancode", "Requested camera does not exist: " + cameraId);
            return null;
        }
        try {
            return Camera.open(index);
        } catch (RuntimeException e) {
            SaLogger.warnWithThrowable("scancode", "Failed to open camera " + index, e);
            return null;
        }
    }

    /**
     * Opens the first back-facing camera.
     */
    static Camera open() {
        return open(-1);
    }
}
