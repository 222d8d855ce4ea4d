// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: TextureRotationUtil.
package com.dianping.video.videofilter.gpuimage;

/** Texture coordinates (x, y per corner, triangle-strip order) for a rotation and flips. */
public class TextureRotationUtil {

    public static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    public static final float[] TEXTURE_ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    public static final float[] TEXTURE_ROTATED_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    public static final float[] TEXTURE_ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90: rotated = TEXTURE_ROTATED_90; break;
            case ROTATION_180: rotated = TEXTURE_ROTATED_180; break;
            case ROTATION_270: rotated = TEXTURE_ROTATED_270; break;
            default: rotated = TEXTURE_NO_ROTATION; break;
        }
        float[] result = rotated.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = 1f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1f - result[i + 1];
            }
        }
        return result;
    }
}
