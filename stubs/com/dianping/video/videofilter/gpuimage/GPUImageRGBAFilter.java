// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: GPUImageRGBAFilter.
package com.dianping.video.videofilter.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Draws RGBA pixels uploaded from memory: each upload goes into the filter's own texture, which
 * is drawn in place of the input texture.
 */
public class GPUImageRGBAFilter extends GPUImageFilter {

    private int width;
    private int height;
    private int textureId = OpenGlUtils.NO_TEXTURE;

    /** Size of the pixel rows uploaded next. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void uploadBytes(byte[] data) {
        uploadBuffer(ByteBuffer.wrap(data));
    }

    public void uploadBuffer(final ByteBuffer buffer) {
        runOnDraw(() -> {
            if (textureId == OpenGlUtils.NO_TEXTURE) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                textureId = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            buffer.position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        });
    }

    @Override
    protected void onDrawArraysPre() {
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
    }

    @Override
    public void onDestroy() {
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = OpenGlUtils.NO_TEXTURE;
        }
    }
}
