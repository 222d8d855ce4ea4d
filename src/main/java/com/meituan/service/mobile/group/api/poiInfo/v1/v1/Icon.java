/*
 * Parcelable pair of strings keyed iphone and android, both empty on a fresh instance.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class Icon extends StructBase {

    @Field(name = "iphone", required = false, id = 1)
    public String iphone = "";

    @Field(name = "android", required = false, id = 2)
    public String android = "";


    /**
     * Android finds this CREATOR field by name when unparceling.
     */
    public static final Parcelable.Creator CREATOR = new StructBase.Creator<Icon>(Icon.class);
}
