// Stand-in for the video SDK template engine's base GL filter: BaseTemplateFilter.
package com.dianping.video.template.filter;

import android.opengl.GLES20;

import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A template shader filter: attributes "position" and "texCoord", the input on
 * "inputImageTexture" and extra textures on "inputImageTexture1", "inputImageTexture2"...
 * Named float uniforms are kept and pushed before each draw. Offscreen, it draws into its own
 * frame buffer, whose texture getOutputTexture gives.
 */
public class BaseTemplateFilter extends GPUImageFilter {

    private final Map<String, Float> floatUniforms = new HashMap<>();
    private Integer[] textureUnits = new Integer[0];
    private int positionLocation;
    private int texCoordLocation;
    private int inputTextureLocation;
    private boolean offscreen;
    private int[] frameBuffer;
    private int[] frameBufferTexture;

    public BaseTemplateFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "position");
        texCoordLocation = GLES20.glGetAttribLocation(getProgram(), "texCoord");
        inputTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture");
    }

    public void setOffscreen(boolean offscreen) {
        this.offscreen = offscreen;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        releaseFrameBuffer();
        if (!offscreen || width <= 0 || height <= 0) {
            return;
        }
        frameBuffer = new int[1];
        frameBufferTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameBufferTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTexture[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** The frame buffer's texture when offscreen, else NO_TEXTURE. */
    public int getOutputTexture() {
        return frameBufferTexture != null ? frameBufferTexture[0] : OpenGlUtils.NO_TEXTURE;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texBuffer) {
        if (frameBuffer != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        }
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        if (isInitialized()) {
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);
            texBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            if (textureId != OpenGlUtils.NO_TEXTURE) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(inputTextureLocation, 0);
            }
            for (int i = 0; i < textureUnits.length; i++) {
                if (textureUnits[i] == null) {
                    continue;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureUnits[i]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 1)), i + 1);
            }
            onPreDraw();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        if (frameBuffer != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /** Pushes the named float uniforms; subclasses push theirs after calling this. */
    public void onPreDraw() {
        for (Map.Entry<String, Float> entry : floatUniforms.entrySet()) {
            int location = GLES20.glGetUniformLocation(getProgram(), entry.getKey());
            GLES20.glUniform1f(location, entry.getValue());
        }
    }

    /** Extra input textures, bound to units 1, 2... as inputImageTexture1, inputImageTexture2... */
    public void setTextureUnits(Integer... textures) {
        textureUnits = textures != null ? textures : new Integer[0];
    }

    public void setUniformFloat(String name, float value) {
        floatUniforms.put(name, value);
    }

    public void setIntUniform(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public void setVec2Uniform(int location, float[] value) {
        if (value != null && value.length >= 2) {
            GLES20.glUniform2fv(location, 1, value, 0);
        }
    }

    @Override
    public void onDestroy() {
        releaseFrameBuffer();
    }

    private void releaseFrameBuffer() {
        if (frameBufferTexture != null) {
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            frameBufferTexture = null;
        }
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
        }
    }
}
