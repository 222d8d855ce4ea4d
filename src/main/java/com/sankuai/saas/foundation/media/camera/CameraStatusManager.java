/*
 * Tracks a single running flag that starts cleared; onResume sets it and onPause clears it.
 */
package com.sankuai.saas.foundation.media.camera;

/**
 * A class of manage camera status.
 */
public class CameraStatusManager {

    private boolean isResume = false;

    public boolean isCameraRunning() {
        return isResume;
    }

    public void onPause() {
        isResume = false;
    }

    public void onResume() {
        isResume = true;
    }
}
