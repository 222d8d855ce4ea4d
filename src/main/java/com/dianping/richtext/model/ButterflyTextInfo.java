package com.dianping.richtext.model;

import com.google.gson.annotations.SerializedName;

/**
 * A text piece: its text, size (dp) and colour.
 */
public class ButterflyTextInfo extends ButterflyContentInfo {
    @SerializedName(value = "te", alternate = {"text"})
    public String text;
    @SerializedName(value = "ts", alternate = {"textsize"})
    public double textSize;
    @SerializedName(value = "tc", alternate = {"textcolor"})
    public String textColor;
}
