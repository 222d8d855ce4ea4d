/*
 * Callback that reports changes in camera preview state as an int code.
 */
package com.sankuai.saas.foundation.media.camera;

/**
 * 相机预览状态回调
 *
 */
public interface OnCameraPreviewListener {
    void onCameraPreviewStateChanged(int state);
}
