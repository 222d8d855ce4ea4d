/*
 * Parcelable pair of strings, an image link and a next link, both empty on a fresh instance.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class ImageInfoJO extends StructBase {

    @Field(name = "imgUrl", required = false, id = 1)
    public String imgUrl = "";

    /**
     * The key nextUrl also appears in MoreInfoJO with the same default.
     */
    @Field(name = "nextUrl", required = false, id = 2)
    public String nextUrl = "";


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<ImageInfoJO>(ImageInfoJO.class);
}
