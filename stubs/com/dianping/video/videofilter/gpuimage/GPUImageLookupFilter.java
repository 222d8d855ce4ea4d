// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: GPUImageLookupFilter.
package com.dianping.video.videofilter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/** Colour lookup (LUT) filter: maps each colour through a 512x512 lookup bitmap, mixed by intensity. */
public class GPUImageLookupFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D lookupTexture;\n"
            + "uniform lowp float intensity;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float blueColor = textureColor.b * 63.0;\n"
            + "    highp vec2 quad1;\n"
            + "    quad1.y = floor(floor(blueColor) / 8.0);\n"
            + "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n"
            + "    highp vec2 quad2;\n"
            + "    quad2.y = floor(ceil(blueColor) / 8.0);\n"
            + "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n"
            + "    highp vec2 texPos1;\n"
            + "    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n"
            + "    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n"
            + "    highp vec2 texPos2;\n"
            + "    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n"
            + "    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n"
            + "    lowp vec4 newColor1 = texture2D(lookupTexture, texPos1);\n"
            + "    lowp vec4 newColor2 = texture2D(lookupTexture, texPos2);\n"
            + "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n"
            + "    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n"
            + "}";

    private Bitmap lookupBitmap;
    private float intensity = 1f;
    private int lookupTexture = OpenGlUtils.NO_TEXTURE;
    private int lookupLocation;
    private int intensityLocation;

    public GPUImageLookupFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setBitmap(Bitmap bitmap) {
        lookupBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return lookupBitmap;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupLocation = GLES20.glGetUniformLocation(glProgramId, "lookupTexture");
        intensityLocation = GLES20.glGetUniformLocation(glProgramId, "intensity");
    }

    @Override
    public void onDestroy() {
        if (lookupTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        if (lookupTexture == OpenGlUtils.NO_TEXTURE && lookupBitmap != null && !lookupBitmap.isRecycled()) {
            lookupTexture = OpenGlUtils.loadTexture(lookupBitmap, OpenGlUtils.NO_TEXTURE, false);
        }
        if (lookupTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(lookupLocation, 3);
        }
        GLES20.glUniform1f(intensityLocation, intensity);
    }
}
