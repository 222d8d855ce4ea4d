// Stand-in for the sticker filters of the video SDK's GPU filter engine: GPUImageStickerFilterGroup.
package com.dianping.video.videofilter.sticker;

import android.opengl.GLES20;

import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the video frame and then the stickers visible at the current time over it, into a frame
 * buffer whose texture getTextureId gives.
 */
public class GPUImageStickerFilterGroup extends GPUImageFilterGroupNew {

    private final GPUImageFilter frameFilter = new GPUImageFilter();
    private final List<GPUImageStickerFilter> stickerFilters = new ArrayList<>();
    private final List<GPUImageStickerFilter> visibleStickers = new ArrayList<>();

    public GPUImageStickerFilterGroup() {
        addFilter(frameFilter);
    }

    public void setStickers(List<StickerInfo> stickers) {
        stickerFilters.clear();
        if (stickers != null) {
            for (StickerInfo sticker : stickers) {
                stickerFilters.add(new GPUImageStickerFilter(sticker));
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageStickerFilter filter : stickerFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (GPUImageStickerFilter filter : stickerFilters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageStickerFilter filter : stickerFilters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /** Picks the stickers that show at the given time (ms). */
    public void updateVisibleStickers(long time) {
        visibleStickers.clear();
        for (GPUImageStickerFilter filter : stickerFilters) {
            if (filter.getStickerInfo() != null && filter.getStickerInfo().isVisibleAt(time)) {
                visibleStickers.add(filter);
            }
        }
    }

    public boolean hasVisibleStickers() {
        return !visibleStickers.isEmpty();
    }

    /**
     * Draws the frame (flipped coordinates, into the frame buffer) and then each visible sticker
     * over it, blended by alpha, into the same frame buffer.
     */
    public void drawWithStickers(int textureId, FloatBuffer cubeBuffer, FloatBuffer flippedTextureBuffer,
                                 FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, flippedTextureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (GPUImageStickerFilter filter : visibleStickers) {
            filter.drawSticker(textureBuffer);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return getOutputTexture();
    }
}
