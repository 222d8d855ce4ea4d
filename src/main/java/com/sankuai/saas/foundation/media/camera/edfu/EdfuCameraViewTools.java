/*
 * Converts the camera controller's exposure compensation and zoom ranges to and from a 0..1
 * fraction used by the gesture code. Each call reads the current min and max from the controller.
 */
package com.sankuai.saas.foundation.media.camera.edfu;

import com.meituan.android.edfu.edfucamera.cameraview.EdfuCameraView;

public class EdfuCameraViewTools {
    /**
     * 获取曝光补偿的进度
     * @return progress 0-1
     */
    public static float getExposureCompensation(EdfuCameraView cameraView) {
        // Returns the current compensation as a fraction of the range. With a range of -12..12 and
        // a current value of 0, this gives 0.5. If max equals min, the result is 0.
        int maxEC = cameraView.getCameraController().getMaxExposureCompensation();
        int minEC = cameraView.getCameraController().getMinExposureCompensation();
        int currentEC = cameraView.getCameraController().getExposureCompensation();
        if (maxEC == minEC) {
            return 0f;
        }
        return ((float) (currentEC - minEC)) / (maxEC - minEC);
    }

    /**
     * Uses the same mapping as getExposureCompensation, applied to zoom factors: min 1, max 5 and
     * current 2 give 0.25, and equal bounds give 0.
     */
    public static float getZoom(EdfuCameraView cameraView) {
        float maxZ = cameraView.getCameraController().getMaxZoomFactor();
        float minZ = cameraView.getCameraController().getMinZoomFactor();
        float currentZop = cameraView.getCameraController().getZoom();
        if (maxZ == minZ) {
            return 0f;
        }
        return (currentZop - minZ) / (maxZ - minZ);
    }

    /**
     * 设置曝光补偿的进度
     * @param progress 0-1
     */
    public static void setExposureCompensation(EdfuCameraView cameraView, float progress) {
        // Maps progress linearly into the range and truncates toward zero: a range of -3..2 with
        // 0.5 gives (int) -0.5 = 0. Progress is not clamped here, and every caller passes a value
        // in 0..1.
        int maxEC = cameraView.getCameraController().getMaxExposureCompensation();
        int minEC = cameraView.getCameraController().getMinExposureCompensation();
        int newExposureValue = (int) (minEC + (maxEC - minEC) * progress);
        cameraView.getCameraController().setExposureCompensation(newExposureValue);
    }

    public static void setZoom(EdfuCameraView cameraView, float progress) {
        float maxZ = cameraView.getCameraController().getMaxZoomFactor();
        float minZ = cameraView.getCameraController().getMinZoomFactor();
        // Zoom is set without rounding: min 1, max 5 and progress 0.25 give 2.0.
        cameraView.getCameraController().setZoom(minZ + (maxZ - minZ) * progress);
    }
}
