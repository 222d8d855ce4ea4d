package com.dianping.richtext.model;

import com.google.gson.annotations.SerializedName;

/**
 * One piece of a rich text list as JSON gives it, under the short keys of RichTextKey or their
 * long names; type 1 is an image, anything else text (RichTextDeserializer picks the class).
 */
public abstract class ButterflyContentInfo {
    @SerializedName(value = "tp", alternate = {"type"})
    public int type;
}
