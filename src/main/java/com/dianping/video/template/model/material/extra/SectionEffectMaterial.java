/*
 * Holds a shader effect under the "section_effects" category: an index, vertex and fragment shader
 * sources, and a JSON parameter array for each shader.
 */
package com.dianping.video.template.model.material.extra;

import com.dianping.video.template.model.TemplateExtraMaterial;
import com.google.gson.JsonArray;

public class SectionEffectMaterial extends TemplateExtraMaterial {
    /**
     * Starts at 0 until setIndex is called; it is kept apart from the shaders, and setShaders
     * leaves it untouched.
     */
    private int index;
    private String vertexShader;
    private String fragmentShader;
    private JsonArray vertexParams;
    private JsonArray fragmentParams;

    /**
     * Replaces all four shader fields at once, and a null argument clears its field instead of
     * keeping the earlier value. A caller changing only the parameters must pass the current
     * shaders back in, as AnimationMaterial's add methods do for their own fields.
     */
    public void setShaders(String vertexShader, JsonArray vertexParams, String fragmentShader, JsonArray fragmentParams) {
        this.vertexShader = vertexShader;
        this.vertexParams = vertexParams;
        this.fragmentShader = fragmentShader;
        this.fragmentParams = fragmentParams;
    }

    public SectionEffectMaterial(String id) {
        super("section_effects", id);
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public JsonArray getFragmentParams() {
        return fragmentParams;
    }

    public int getIndex() {
        return index;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public JsonArray getVertexParams() {
        return vertexParams;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
