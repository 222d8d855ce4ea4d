/*
 * Holds a transition shader under the "transitions" category: vertex and fragment sources and
 * their JSON parameter arrays, all set at once through setShaders and all null before that.
 */
package com.dianping.video.template.model.material.extra;

import com.dianping.video.template.model.TemplateExtraMaterial;
import com.google.gson.JsonArray;

public class TransitionMaterial extends TemplateExtraMaterial {
    private String vertexShader;
    private String fragmentShader;
    private JsonArray vertexParams;
    private JsonArray fragmentParams;

    /**
     * Keeps the given JsonArray references as they are, so edits the caller makes to them later
     * show through getVertexParams and getFragmentParams.
     */
    public void setShaders(String vertexShader, JsonArray vertexParams, String fragmentShader, JsonArray fragmentParams) {
        this.vertexShader = vertexShader;
        this.vertexParams = vertexParams;
        this.fragmentShader = fragmentShader;
        this.fragmentParams = fragmentParams;
    }

    public TransitionMaterial(String id) {
        super("transitions", id);
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public JsonArray getFragmentParams() {
        return fragmentParams;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public JsonArray getVertexParams() {
        return vertexParams;
    }

}
