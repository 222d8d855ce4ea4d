// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: Rotation.
package com.dianping.video.videofilter.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** Degrees of this rotation: 0, 90, 180 or 270. */
    public int asInt() {
        switch (this) {
            case ROTATION_90: return 90;
            case ROTATION_180: return 180;
            case ROTATION_270: return 270;
            default: return 0;
        }
    }

    /** Rotation for 0, 90, 180 or 270 degrees (other values, taken modulo 360, fall back to NORMAL). */
    public static Rotation fromInt(int rotation) {
        switch (((rotation % 360) + 360) % 360) {
            case 90: return ROTATION_90;
            case 180: return ROTATION_180;
            case 270: return ROTATION_270;
            default: return NORMAL;
        }
    }
}
