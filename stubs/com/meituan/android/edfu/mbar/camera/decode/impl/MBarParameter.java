// Stand-in for the MBar barcode engine's camera strategy parameters.
package com.meituan.android.edfu.mbar.camera.decode.impl;

/**
 * Brightness measured by the decoder, with the thresholds the exposure adjustment uses.
 */
public class MBarParameter {
    public float brightness;
    public float codeBrightness = -1f;
    private float lowBrightnessThreshold = 60f;
    private float highBrightnessThreshold = 200f;

    public float getLowBrightnessThreshold() {
        return lowBrightnessThreshold;
    }

    public float getHighBrightnessThreshold() {
        return highBrightnessThreshold;
    }
}
