// Stand-in for the video SDK template engine's common GL filter: CommonTemplateFilter.
package com.dianping.video.template.filter;

import android.opengl.GLES20;

/** A template filter built from loaded shader sources, with one optional extra input texture. */
public class CommonTemplateFilter extends BaseTemplateFilter {

    public CommonTemplateFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Sets the float uniform of that name in the filter's program. */
    public void setFloat(final String name, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), name), value));
    }

    /** The second input, sampled as inputImageTexture1. */
    public void setExtraTextureId(int textureId) {
        setTextureUnits(textureId);
    }
}
