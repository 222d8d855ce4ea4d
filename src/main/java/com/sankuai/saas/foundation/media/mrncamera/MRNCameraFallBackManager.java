/*
 * Tracks which camera type is in use and switches from the primary to the configured fallback
 * after a preview or capture error, only while the primary is still current. The single shared
 * instance resets on creation, which refreshes the config and selects the primary;
 * needReinitCamera tells the caller whether to rebuild the camera using getCurrentCameraType.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;

public class MRNCameraFallBackManager {
    private static final String TAG = "CameraTypeManager";
    private volatile AbsCameraView.CameraViewType currentCameraType;

    private boolean doFallback() {
        AbsCameraView.CameraViewType fallbackCameraType = MRNCameraConfigHornUtils.getFallbackCameraType();
        if (fallbackCameraType == null) {
            SaLogger.error(TAG, "fallback camera is null, cannot fallback");
            return false;
        }

        AbsCameraView.CameraViewType primaryCameraType = MRNCameraConfigHornUtils.getPrimaryCameraType();
        // For cameras [A, B] with preview fallback on, the first preview error moves A to B and
        // returns true; a second finds B current and returns false until reset.
        if (currentCameraType != primaryCameraType) {
            // 当前已经在使用备选的相机了，不再进行备选
            SaLogger.error(TAG, "current camera is not primary: " + currentCameraType);
            return false;
        }

        currentCameraType = fallbackCameraType;
        return true;
    }

    /**
     * 是否需要重新初始化相机
     *
     * @param errorType -1 预览失败，-2 拍照失败
     * @param errorCode
     */
    @SuppressWarnings("all")
    public synchronized boolean needReinitCamera(int errorType, int errorCode) {
        if (errorType == -1 && MRNCameraConfigHornUtils.isPreviewFallBackEnabled()) {
            return doFallback();
        }
        if (errorType == -2 && MRNCameraConfigHornUtils.isCaptureFallBackEnabled()) {
            return doFallback();
        }
        return false;
    }

    /**
     * Synchronized with needReinitCamera so a reset cannot interleave with a switch.
     */
    public synchronized void reset() {
        MRNCameraConfigHornUtils.refreshConfig();
        currentCameraType = MRNCameraConfigHornUtils.getPrimaryCameraType();
    }

    public AbsCameraView.CameraViewType getCurrentCameraType() {
        return currentCameraType;
    }

    private static class Holder {
        private static final MRNCameraFallBackManager INSTANCE = new MRNCameraFallBackManager();
    }

    public static MRNCameraFallBackManager getInstance() {
        return Holder.INSTANCE;
    }

    private MRNCameraFallBackManager() {
        reset();
    }
}
