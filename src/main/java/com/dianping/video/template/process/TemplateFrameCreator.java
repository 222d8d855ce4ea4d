/*
 * Renders single frames of a template offscreen and returns them as bitmaps. getTemplateFrames
 * steps through the timeline and hands each captured frame to a callback; createCover writes one
 * frame as a JPEG file. Both entry points first check that the materials under workPath are
 * accessible, set the material path and create an EGL context of canvas size. They then render
 * through the video processor and a render unit, read pixels back with glReadPixels, and release
 * everything in finally. If setMaxSize was called beforehand, it limits the size of captured
 * bitmaps.
 */
package com.dianping.video.template.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.render.PreviewTextureRenderUnit;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.utils.EGLHelper;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.VideoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.IntBuffer;

public class TemplateFrameCreator {
    private EGLHelper eglHelper;

    private TemplateModel model;

    private int width;
    private int height;

    private PreviewTextureRenderUnit renderUnit;

    private VideoProcessor videoProcessor;

    /**
     * A value of zero (the default) in either field disables scaling in captureBitmap.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Volatile so that a cancel() from another thread is seen by the frame loop.
     */
    private volatile boolean cancelled = false;

    public interface OnFrameCallBack {
        void onFrame(Bitmap bitmap, int pos);
    }

    public TemplateFrameCreator(TemplateModel model) {
        this(model, null);
    }

    /**
     * Initialises TemplateRenderUtils with the context (null in the one-argument form) and builds
     * a video processor with preloading disabled.
     */
    public TemplateFrameCreator(TemplateModel model, Context context) {
        this.model = model;
        width = model.getCanvasWidth();
        height = model.getCanvasHeight();
        TemplateRenderUtils.init(context);
        videoProcessor = new VideoProcessor.VideoProcessorBuilder()
                .setSize(width, height)
                .setTotalDuration(model.getDuration() + model.getFrameRate())
                .setVideoSegments(model.getVideoSegments())
                .setEffectSegments(model.getEffectSegments())
                .setStickerSegments(model.getStickerSegments())
                .setVideoOverlaySegments(model.getVideoOverlaySegments())
                .setTextureEffectSegments(model.getTextureEffectSegments())
                .setPreloadEnabled(false)
                .build();
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    /**
     * Frames are taken at characteristicsMs and then every frameRate milliseconds, up to and
     * including the template duration. For example, start 0, step 1000 and duration 3000 give
     * frames at 0, 1000, 2000 and 3000 with pos 0 to 3. Any Throwable is logged and not rethrown.
     * If the materials are not accessible, no callback is made.
     */
    public void getTemplateFrames(long characteristicsMs, long frameRate, String workPath, OnFrameCallBack callBack) {
        try {
            if (!TemplateConstant.areMaterialsAccessible(TemplateRenderUtils.appContext, model, workPath)) {
                return;
            }
            TemplateRenderUtils.setMaterialPath(workPath);
            initEgl();
            int pos = 0;
            while (characteristicsMs <= model.getDuration() && !cancelled) {
                videoProcessor.seekTo(characteristicsMs * 1000);
                int textureId = videoProcessor.getOutputTextureId();
                if (renderUnit == null) {
                    renderUnit = new PreviewTextureRenderUnit(width, height, false);
                }
                renderUnit.render(textureId);
                // Checked again after rendering, so a cancel that arrives during seek and render
                // skips both the capture and the callback.
                if (cancelled) {
                    break;
                }
                Bitmap bitmap = captureBitmap();
                callBack.onFrame(bitmap, pos);
                characteristicsMs += frameRate;
                pos++;
            }
        } catch (Throwable e) {
            CodeLogProxy.getInstance().logError("getTemplateFrame error ", "error message = " + CommonUtil.stackTraceToString(e));
            e.printStackTrace();
        } finally {
            try {
                release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeks to model.getRotation() read as milliseconds and converted to microseconds, then
     * renders that position for the cover.
     */
    private void prepareFrame() {
        long characteristicsMs = model.getRotation();
        videoProcessor.seekTo(characteristicsMs * 1000);
        int textureId = videoProcessor.getOutputTextureId();
        if (renderUnit == null) {
            renderUnit = new PreviewTextureRenderUnit(width, height, false);
        }
        renderUnit.render(textureId);
    }

    /**
     * Also releases the EGL context; both entry points call this in finally.
     */
    private void release() {
        videoProcessor.release();
        eglHelper.release();

        if (renderUnit != null) {
            renderUnit.release();
            renderUnit = null;
        }
    }

    /**
     * Reads the current framebuffer as RGBA into an ARGB_8888 bitmap. When a max size is set, the
     * larger of the two ratios is used, and the bitmap is downscaled only when that ratio is below
     * 1. For example, 1080x1920 with a 540x540 max gives ratios 0.5 and 0.28, so the scale is 0.5
     * and the output is 540x960. The unscaled bitmap is recycled once it is replaced, and a
     * scaling error keeps the original.
     */
    private Bitmap captureBitmap() {
        IntBuffer buffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(buffer.array()));
        }
        if (maxWidth != 0 && maxHeight != 0) {
            try {
                Matrix matrix = new Matrix();
                float scale = Math.max((float) maxWidth / width, (float) maxHeight / height);
                Bitmap scaledBitmap;
                if (scale < 1) {
                    matrix.postScale(scale, scale);
                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    scaledBitmap = bitmap;
                }
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaledBitmap;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The context must be current before any rendering or glReadPixels call.
     */
    private void initEgl() {
        eglHelper = new EGLHelper(width, height);
        eglHelper.makeCurrent();
    }

    /**
     * Returns true once the JPEG (quality 70) has been written. Returns false when the materials
     * are unreadable, coverPath is not writable, or a TemplateProcessException occurs; other
     * exceptions propagate after release runs.
     */
    public boolean createCover(String coverPath, String workPath) {
        boolean result = false;
        try {
            if (!TemplateConstant.areMaterialsAccessible(TemplateRenderUtils.appContext, model, workPath)
                    || !VideoUtils.canWritePath(TemplateRenderUtils.appContext, coverPath, workPath)
                    ) {
                return result;
            }
            TemplateRenderUtils.setMaterialPath(workPath);    // 素材加载路径
            initEgl();
            prepareFrame();
            Bitmap bitmap = captureBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            File file = new File(coverPath);
            FileUtil.writeBytesToFile(file, data);
            result = true;
        } catch (TemplateProcessException e) {
            CodeLogProxy.getInstance().logError("createCover error ", "error code = " + e.getErrorCode() +
                    " : error message = " + e.getMessage());
        } finally {
            try {
                release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only getTemplateFrames checks this flag; createCover does not.
     */
    public void cancel() {
        cancelled = true;
    }
}
