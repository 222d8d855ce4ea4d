package com.sankuai.saas.foundation.media.mrncamera;

import android.hardware.Camera;

/**
 * Questions about the device's cameras that need no open camera.
 */
public class CameraDeviceTools {

    private CameraDeviceTools() {
    }

    /**
     * Whether the device has a camera facing the given way (front when front is true, else back).
     * A failure to query counts as no camera.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasCamera(boolean front) {
        int wantedFacing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wantedFacing) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
