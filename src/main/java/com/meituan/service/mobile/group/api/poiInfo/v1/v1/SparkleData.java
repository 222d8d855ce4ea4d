/*
 * One item of Sparkle.data: a primary and secondary title, a picture URL and a nextUrl, all
 * starting as empty strings rather than null.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class SparkleData extends StructBase {
    @Field(id = 1, name = "primeTitle", required = false)
    public String primeTitle = "";

    @Field(id = 2, name = "subTitle", required = false)
    public String subTitle = "";

    @Field(id = 3, name = "picUrl", required = false)
    public String picUrl = "";

    @Field(id = 4, name = "nextUrl", required = false)
    public String nextUrl = "";

    public static final Parcelable.Creator CREATOR = new Creator<SparkleData>(SparkleData.class);
}
