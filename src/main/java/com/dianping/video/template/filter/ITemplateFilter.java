/*
 * Declares what a template filter exposes: its program handle, its input textures, and setters
 * that assign uniforms by name. The setters cover ints, floats, float arrays, 2/3/4-vectors, 3x3
 * and 4x4 matrices and colours, plus a map form for several floats at once.
 */
package com.dianping.video.template.filter;

import java.util.List;
import java.util.Map;

public interface ITemplateFilter {

    int getProgramHandle();

    void setTextureList(List<Integer> textureList);

    void setTextureUnits(Integer... textures);

    void setFloatArrayUniform(String name, float[] floatBuffer);

    void setMat4Uniform(String name,float[] floatBuffer);

    void setMat3Uniform(String name,float[] floatBuffer);
    void setIntUniform(String name,int value);

    void setFloatUniform(String name,float value);

    void setFloatUniforms(Map<String,Float> floatMap);

    void setVec3Uniform(String name, float[] matrix);

    void setVec2Uniform(String name, float[] matrix);

    void setVec4Uniform(String name, float[] matrix);

    void setColorUniform(String name, float[] matrix);

    void setInputTexture(int textureId);
}
