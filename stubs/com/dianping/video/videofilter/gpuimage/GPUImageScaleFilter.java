// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: GPUImageScaleFilter.
package com.dianping.video.videofilter.gpuimage;

import android.opengl.GLES20;

/**
 * Scales the input (input size -> target size, times a scale factor per axis) centred on the
 * output; the canvas texture, when set, is drawn first as the background.
 */
public class GPUImageScaleFilter extends GPUImageFilter {

    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform vec2 scale;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = vec4(position.xy * scale, position.zw);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private int inputWidth;
    private int inputHeight;
    private int targetWidth;
    private int targetHeight;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private int scaleMode;
    private int canvasTextureId = OpenGlUtils.NO_TEXTURE;
    private int scaleLocation;

    public GPUImageScaleFilter() {
        super(VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** How the input fits the target (the template's fit mode); kept for the renderer. */
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setCanvasTextureId(int textureId) {
        canvasTextureId = textureId;
    }

    public int getCanvasTextureId() {
        return canvasTextureId;
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleLocation = GLES20.glGetUniformLocation(glProgramId, "scale");
    }

    @Override
    protected void onDrawArraysPre() {
        float sx = scaleX;
        float sy = scaleY;
        if (inputWidth > 0 && inputHeight > 0 && targetWidth > 0 && targetHeight > 0
                && outputWidth > 0 && outputHeight > 0) {
            sx *= (float) targetWidth / outputWidth;
            sy *= (float) targetHeight / outputHeight;
        }
        GLES20.glUniform2f(scaleLocation, sx, sy);
    }
}
