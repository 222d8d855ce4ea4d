/*
 * Overlays a list of stickers on a rendered texture using an off-screen sticker filter group.
 * prepare must be called after setImageUtils and before the first updateFrame or processTexture:
 * it removes stickers that cannot be drawn, then initializes the group at the output size. Each
 * frame, updateFrame loads any missing bitmaps and updates which stickers are visible at that
 * time, and processTexture then composites the visible ones.
 */
package com.dianping.video.render;

import android.graphics.Bitmap;

import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.template.utils.TextureImageUtils;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.dianping.video.videofilter.sticker.GPUImageStickerFilterGroup;
import com.dianping.video.videofilter.sticker.StickerInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class StickerRenderUnit {

    private GPUImageStickerFilterGroup stickerFilterGroup;
    private List<StickerInfo> stickers;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    /**
     * Vertically flipped coordinates, passed to the sticker group next to the unflipped set.
     */
    private FloatBuffer flippedTextureBuffer;
    private int outputWidth;
    private int outputHeight;
    private TextureImageUtils textureImageUtils;

    public StickerRenderUnit(List<StickerInfo> stickers, int outputWidth, int outputHeight) {
        this.stickers = stickers;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        float flippedTexture[] = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        flippedTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer.put(flippedTexture).position(0);

        float texture[] = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(texture).position(0);

        vertexBuffer = ByteBuffer.allocateDirect(TemplateConstant.FULL_SCREEN_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(TemplateConstant.FULL_SCREEN_VERTICES).position(0);
    }

    /*
     * 删掉不能处理的的sticker
     * */
    private void removeInvalidStickers() {
        // Entries are removed from the caller's own list, so the owner of that list sees the
        // shorter list too. A sticker is dropped if either size is not positive, or if its image
        // file is not supported and no bitmap was supplied. Decrementing i after a removal makes
        // the loop check the element that moved into slot i.
        if (stickers == null) return;
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo sticker = stickers.get(i);
            if (sticker.width <= 0 || sticker.height <= 0
                    || !MediaUtils.isImageSupported(sticker.path, TemplateRenderUtils.maxImageWidth, TemplateRenderUtils.maxImageHeight)
                    && sticker.bitmap == null) {
                UnifyCodeLog.logError("remove_sticker", "stickerInfo is " + sticker.toString());
                stickers.remove(i);
                --i;
            }
        }
    }

    public void release() {
        if (stickerFilterGroup != null) {
            stickerFilterGroup.destroy();
            stickerFilterGroup = null;
        }
    }

    public void prepare() {
        removeInvalidStickers();
        stickerFilterGroup = new GPUImageStickerFilterGroup();
        stickerFilterGroup.setOffscreen(true);
        stickerFilterGroup.setStickers(stickers);
        stickerFilterGroup.init();
        stickerFilterGroup.onOutputSizeChanged(outputWidth, outputHeight);
    }

    public int processTexture(int textureId) {
        int renderedTextureId = textureId;
        // With no visible stickers, the input texture is returned and no draw happens.
        if (stickerFilterGroup.hasVisibleStickers()) {
            stickerFilterGroup.drawWithStickers(textureId, vertexBuffer, flippedTextureBuffer, textureBuffer);
            renderedTextureId = stickerFilterGroup.getTextureId();
        }
        return renderedTextureId;
    }

    public void updateFrame(long time) {
        // Sticker width and height are fractions of the output. For example, 0.5 of a
        // 720-pixel-wide output loads a 360-pixel-wide bitmap. A bitmap that is missing or
        // recycled is reloaded here.
        for (StickerInfo sticker : stickers) {
            if (sticker.bitmap == null || sticker.bitmap.isRecycled()) {
                Bitmap bitmap = textureImageUtils.getBitmap(sticker.path, (int) (sticker.width * outputWidth), (int) (sticker.height * outputHeight));
                sticker.bitmap = bitmap;
            }
        }
        stickerFilterGroup.updateVisibleStickers(time);
    }

    public void setImageUtils(TextureImageUtils textureImageUtils) {
        this.textureImageUtils = textureImageUtils;
    }
}
