/*
 * Converts zoom and exposure between the camera controller's ranges and fractions from 0 to 1, in
 * both directions, so the gesture code can work only in fractions.
 */
package com.sankuai.saas.foundation.media.camera.qnh;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.camera.camera.cameraview.QnhCameraView;

public class QnhCameraViewTools {

    public static float getZoom(@NonNull QnhCameraView cameraView) {
        float maxZoom = cameraView.getCameraController().getMaxZoomFactor();
        float minZoom = cameraView.getCameraController().getMinZoomFactor();
        float currentZoom = cameraView.getCameraController().getZoom();
        // Example: min 1, max 5, current 2 → 0.25. Equal max and min map to 0.
        if (maxZoom == minZoom) {
            return 0f;
        }
        return (currentZoom - minZoom) / (maxZoom - minZoom);
    }

    /**
     * Example: a range of −4 to 4 with current 2 gives 6 / 8 = 0.75. An empty range reads as 0.
     */
    public static float getExposureCompensation(@NonNull QnhCameraView cameraView) {
        int max = cameraView.getCameraController().getMaxExposureCompensation();
        int min = cameraView.getCameraController().getMinExposureCompensation();
        int expend = max - min;
        if (expend == 0) {
            return 0f;
        }
        return (float) (cameraView.getCameraController().getExposureCompensation() - min) / expend;
    }

    /**
     * The fraction is not clamped, and the int cast truncates toward zero. Example: a range of −4
     * to 4 with 0.3 gives −1.6, which becomes −1.
     */
    public static void setExposureCompensation(@NonNull QnhCameraView mCameraView, float invert) {

        int max = mCameraView.getCameraController().getMaxExposureCompensation();
        int min = mCameraView.getCameraController().getMinExposureCompensation();
        int expend = max - min;
        int p2 = (int) (min + expend * invert);
        mCameraView.getCameraController().setExposureCompensation(p2);
    }

    /**
     * Maps linearly with no rounding; 0.25 on a range of 1 to 5 gives zoom 2.
     */
    public static void setZoom(@NonNull QnhCameraView cameraView, float process) {
        float maxZoom = cameraView.getCameraController().getMaxZoomFactor();
        float minZoom = cameraView.getCameraController().getMinZoomFactor();

        float mapZoom = minZoom + process * (maxZoom - minZoom);
        cameraView.getCameraController().setZoom(mapZoom);
    }

}
