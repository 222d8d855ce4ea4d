// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: GPUImageExtTexFilter.
package com.dianping.video.videofilter.gpuimage;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws an external (camera / decoder) OES texture, applying the surface texture's transform and
 * an optional horizontal mirror. The filter value (0..1) is kept for the effects drawn after it.
 */
public class GPUImageExtTexFilter extends GPUImageFilter {

    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";

    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final float[] transformMatrix = new float[16];
    private boolean mirrored;
    private float filterValue = 1f;
    private int transformLocation;

    public GPUImageExtTexFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        transformLocation = GLES20.glGetUniformLocation(glProgramId, "textureTransform");
    }

    public void setTransformMatrix(float[] matrix) {
        if (matrix != null && matrix.length >= 16) {
            System.arraycopy(matrix, 0, transformMatrix, 0, 16);
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setFilterValue(float value) {
        filterValue = value;
    }

    public float getFilterValue() {
        return filterValue;
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void onDrawArraysPre() {
        float[] matrix = transformMatrix;
        if (mirrored) {
            matrix = new float[16];
            float[] mirror = new float[16];
            Matrix.setIdentityM(mirror, 0);
            Matrix.translateM(mirror, 0, 1f, 0f, 0f);
            Matrix.scaleM(mirror, 0, -1f, 1f, 1f);
            Matrix.multiplyMM(matrix, 0, transformMatrix, 0, mirror, 0);
        }
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, matrix, 0);
    }
}
