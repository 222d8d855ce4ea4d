/*
 * Navigation bar style read from JSON through Gson, with colour getters that fall back to
 * defaults.
 */
package com.sankuai.titans.base;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NavigationBarParam {

    @Expose
    @SerializedName("backgroundColor")
    private String backgroundColor;

    @Expose
    @SerializedName("color")
    private String color;

    @Expose
    @SerializedName("animated")
    public boolean animated;

    /**
     * Null or empty falls back to white; any other string is returned unchanged, whether or not it
     * is a valid colour.
     */
    public String getBackgroundColor() {
        if (TextUtils.isEmpty(backgroundColor)) {
            return "#FFFFFF";
        }
        return backgroundColor;
    }

    /**
     * Null or empty falls back to #222222.
     */
    public String getColor() {
        if (TextUtils.isEmpty(color)) {
            return "#222222";
        }
        return color;
    }

}
