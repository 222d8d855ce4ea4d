/*
 * Holds a keyframe animation shader under the "video_animations" category, with vertex and
 * fragment shader sources and their JSON parameter arrays. The two add methods append one named
 * entry to the fragment parameter array and create the array on first use. They write it back
 * through setShaders, passing the current shaders and vertex parameters so those stay as they
 * were. VideoTrackSegment collects these materials from its extras as keyframes.
 */
package com.dianping.video.template.model.material.extra;

import com.dianping.video.template.model.TemplateExtraMaterial;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AnimationMaterial extends TemplateExtraMaterial {
    public String tag;

    private String vertexShader;
    private String fragmentShader;
    private JsonArray vertexParams;
    private JsonArray fragmentParams;

    /**
     * Appends an object with name, value and type to the fragment parameters. When an array
     * already exists it is extended in place, so a caller still holding the array passed to
     * setShaders sees the new entry too. Calling this twice with the same name adds two entries.
     */
    public void addNumberParam(String name, Number value) {
        JsonArray array = getFragmentParams();
        if (array == null) {
            array = new JsonArray();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("value", value);
        jsonObject.addProperty("type", 400);
        array.add(jsonObject);
        setShaders(getVertexShader(), getVertexParams(), getFragmentShader(), array);
    }

    /**
     * Copies each float into a nested JSON array, so {0.5f, 1f} becomes [0.5,1.0], and gives the
     * entry an extra uniformtype field beside type. values must not be null, or the loop throws
     * NullPointerException.
     */
    public void addFloatArrayParam(String name, float[] values) {
        JsonArray array = getFragmentParams();
        if (array == null) {
            array = new JsonArray();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", name);
        JsonArray value = new JsonArray();
        for (float v : values) {
            value.add(v);
        }
        jsonObject.add("value", value);
        jsonObject.addProperty("type", 400);
        jsonObject.addProperty("uniformtype", 5);
        array.add(jsonObject);
        setShaders(getVertexShader(), getVertexParams(), getFragmentShader(), array);
    }

    public void setShaders(String vertexShader, JsonArray vertexParams, String fragmentShader, JsonArray fragmentParams) {
        this.vertexShader = vertexShader;
        this.vertexParams = vertexParams;
        this.fragmentShader = fragmentShader;
        this.fragmentParams = fragmentParams;
    }

    public AnimationMaterial(String id) {
        super("video_animations", id);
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
