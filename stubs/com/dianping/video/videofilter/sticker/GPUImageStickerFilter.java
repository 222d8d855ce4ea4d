// Stand-in for the sticker filters of the video SDK's GPU filter engine: GPUImageStickerFilter.
package com.dianping.video.videofilter.sticker;

import android.opengl.GLES20;

import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Draws one sticker's bitmap into its rectangle of the current target. */
public class GPUImageStickerFilter extends GPUImageFilter {

    private final StickerInfo stickerInfo;
    private int stickerTexture = OpenGlUtils.NO_TEXTURE;

    public GPUImageStickerFilter(StickerInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
    }

    public StickerInfo getStickerInfo() {
        return stickerInfo;
    }

    /** Draws the sticker with the given texture coordinates. */
    public void drawSticker(FloatBuffer textureBuffer) {
        if (stickerInfo == null || stickerInfo.bitmap == null || stickerInfo.bitmap.isRecycled()) {
            return;
        }
        if (stickerTexture == OpenGlUtils.NO_TEXTURE) {
            stickerTexture = OpenGlUtils.loadTexture(stickerInfo.bitmap, OpenGlUtils.NO_TEXTURE, false);
        }
        // The sticker rectangle in normalized device coordinates (y grows upwards there).
        float left = stickerInfo.startX * 2f - 1f;
        float right = (stickerInfo.startX + stickerInfo.width) * 2f - 1f;
        float top = 1f - stickerInfo.startY * 2f;
        float bottom = 1f - (stickerInfo.startY + stickerInfo.height) * 2f;
        float[] cube = {left, bottom, right, bottom, left, top, right, top};
        FloatBuffer cubeBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(cube).position(0);
        onDraw(stickerTexture, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        if (stickerTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{stickerTexture}, 0);
            stickerTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
