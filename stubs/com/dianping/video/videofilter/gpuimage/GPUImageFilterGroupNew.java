// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: GPUImageFilterGroupNew.
package com.dianping.video.videofilter.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another through frame buffers. The last filter draws to the current
 * target, or to a frame buffer too when the group is offscreen (its texture is then the output).
 * Without frame buffers only the last filter draws, straight to the target.
 */
public class GPUImageFilterGroupNew extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private boolean offscreen;
    private boolean useFrameBuffer = true;
    private int outputTexture = OpenGlUtils.NO_TEXTURE;
    private int outputFrameBuffer;
    private final FloatBuffer passCubeBuffer;
    private final FloatBuffer passTextureBuffer;

    public GPUImageFilterGroupNew() {
        float[] cube = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        passCubeBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        passCubeBuffer.put(cube).position(0);
        float[] texture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        passTextureBuffer = ByteBuffer.allocateDirect(texture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        passTextureBuffer.put(texture).position(0);
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    /** Whether the last filter also draws into a frame buffer, whose texture getOutputTexture gives. */
    public void setOffscreen(boolean offscreen) {
        this.offscreen = offscreen;
    }

    /** Whether the filters before the last draw into frame buffers (else only the last one draws). */
    public void setUseFrameBuffer(boolean useFrameBuffer) {
        this.useFrameBuffer = useFrameBuffer;
    }

    public int getOutputTexture() {
        return outputTexture;
    }

    /** The frame buffer holding the last output (0 when the last filter drew to the current target). */
    protected int getOutputFrameBuffer() {
        return outputFrameBuffer;
    }

    @Override
    public void onInit() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        destroyFrameBuffers();
        int count = filters.size();
        if (count == 0) {
            return;
        }
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || filters.isEmpty()) {
            return;
        }
        int size = filters.size();
        if (!useFrameBuffer || frameBuffers == null) {
            filters.get(size - 1).onDraw(textureId, cubeBuffer, textureBuffer);
            outputTexture = textureId;
            outputFrameBuffer = 0;
            return;
        }
        outputFrameBuffer = 0;
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            boolean last = i == size - 1;
            boolean toFrameBuffer = !last || offscreen;
            if (toFrameBuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            if (i == 0) {
                filters.get(i).onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filters.get(i).onDraw(previousTexture, passCubeBuffer, passTextureBuffer);
            }
            if (toFrameBuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                previousTexture = frameBufferTextures[i];
                outputFrameBuffer = frameBuffers[i];
            }
        }
        outputTexture = previousTexture;
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
