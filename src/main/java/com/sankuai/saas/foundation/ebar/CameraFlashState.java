/*
 * Holds one mutable flag for whether the camera flash is on, read and written through plain
 * accessors.
 */
package com.sankuai.saas.foundation.ebar;

/**
 * 闪光灯状态
 * <p>
 *   flashOn : 闪光灯是否打开
 */
public class CameraFlashState {
    /**
     * boolean, 闪光灯是否打开
     */
    private boolean flashOn;

    public boolean isFlashOn() {
        return flashOn;
    }

    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }
}
