/*
 * Parcelable item with an Integer business type, several text strings, a jump link and an icon.
 * Extra holds a list of these.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class Newbusiness extends StructBase {

    /**
     * businessType defaults to 0, so a fresh instance never reads null.
     */
    @Field(name = "businessType", required = false, id = 1)
    public Integer businessType = 0;

    /**
     * 标题
     */
    @Field(name = "title", required = false, id = 2)
    public String title = "";

    /**
     * 长文
     */
    @Field(name = "longtext", required = false, id = 3)
    public String longText = "";

    /**
     * 短文
     */
    @Field(name = "shorttext", required = false, id = 4)
    public String shortText = "";

    /**
     * 提示
     */
    @Field(name = "tips", required = false, id = 5)
    public String tips = "";

    /**
     * 跳转url
     */
    @Field(name = "iUrl", required = false, id = 6)
    public String iUrl = "";

    /**
     * icon has no initializer, so it is null, unlike the other strings which start empty.
     */
    @Field(name = "icon", required = false, id = 7)
    public String icon;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<Newbusiness>(Newbusiness.class);
}
