/*
 * Struct pairing a text with a color string. Neither has a default, so both are null on a new
 * instance.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class SalesTag extends StructBase {
    @Field(id = 1, name = "text", required = false)
    public String text;

    @Field(id = 2, name = "color", required = false)
    public String color;

    public static final Parcelable.Creator CREATOR = new Creator<SalesTag>(SalesTag.class);
}
