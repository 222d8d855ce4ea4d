/*
 * Carries a shader-based effect under the "texture_effects" category: a vertex and a fragment
 * shader source, each with a JSON array of parameters, plus an offset, an index, a name and an
 * enabled flag. The four shader values are set only together through setShaders, while the other
 * fields each have their own setter.
 */
package com.dianping.video.template.model.material.core;

import com.dianping.video.template.model.TemplateCoreMaterial;
import com.google.gson.JsonArray;

public class TextureEffectMaterial extends TemplateCoreMaterial {
    private int offset;
    private int index;
    private String name;
    /**
     * Starts false until setEnabled(true) is called.
     */
    private boolean enabled;
    private String vertexShader;
    private String fragmentShader;
    private JsonArray vertexParams;
    private JsonArray fragmentParams;

    /**
     * Stores the arrays as given, without copying, so later changes the caller makes to either
     * JsonArray show through the getters. The argument order pairs each shader with its
     * parameters, vertex first, and a null argument clears that field.
     */
    public void setShaders(String vertexShader, JsonArray vertexParams, String fragmentShader, JsonArray fragmentParams) {
        this.vertexShader = vertexShader;
        this.vertexParams = vertexParams;
        this.fragmentShader = fragmentShader;
        this.fragmentParams = fragmentParams;
    }

    public TextureEffectMaterial(String id) {
        super("texture_effects", id);
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public JsonArray getFragmentParams() {
        return fragmentParams;
    }

    public int getOffset() {
        return offset;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public JsonArray getVertexParams() {
        return vertexParams;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

}
