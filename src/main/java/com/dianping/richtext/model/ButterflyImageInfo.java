package com.dianping.richtext.model;

import com.google.gson.annotations.SerializedName;

/**
 * An image piece: its url and size (dp).
 */
public class ButterflyImageInfo extends ButterflyContentInfo {
    @SerializedName("u")
    public String url;
    @SerializedName("w")
    public double width;
    @SerializedName("h")
    public double height;
}
