/*
 * Same two-string shape as ImageInfoJO, with a title in place of the image link. Both strings
 * start empty.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class MoreInfoJO extends StructBase {

    @Field(name = "title", required = false, id = 1)
    public String title = "";

    @Field(name = "nextUrl", required = false, id = 2)
    public String nextUrl = "";


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<MoreInfoJO>(MoreInfoJO.class);
}
