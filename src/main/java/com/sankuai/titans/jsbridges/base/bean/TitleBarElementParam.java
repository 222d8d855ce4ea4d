/*
 * Holds a title bar element's name and model, which Gson reads from JSON into the exposed fields.
 */
package com.sankuai.titans.jsbridges.base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TitleBarElementParam {

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("model")
    public String model;
}
