// Stand-in for the video SDK template engine's common GL filter: CommonTemplateFilter.
package com.dianping.video.template.filter;

/** A template filter built from loaded shader sources, with one optional extra input texture. */
public class CommonTemplateFilter extends BaseTemplateFilter {

    public CommonTemplateFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** The second input, sampled as inputImageTexture1. */
    public void setExtraTextureId(int textureId) {
        setTextureUnits(textureId);
    }
}
