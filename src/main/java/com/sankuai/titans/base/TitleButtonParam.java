/*
 * Gson-mapped description of a title-bar button, holding its text, icon, type and a disable flag,
 * with plain getters and setters.
 */
package com.sankuai.titans.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TitleButtonParam {

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Stored as an int rather than a boolean; an absent JSON field leaves it at 0. Callers decide
     * what non-zero values mean.
     */
    @Expose
    @SerializedName("disable")
    private int disable;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDisable() {
        return disable;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }
}
