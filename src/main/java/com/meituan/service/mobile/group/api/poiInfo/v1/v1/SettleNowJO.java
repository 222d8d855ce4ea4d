/*
 * Struct holding a title and separate Android and iOS URL strings, all starting as empty strings
 * rather than null.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class SettleNowJO extends StructBase {
    @Field(id = 1, name = "title", required = false)
    public String title = "";

    @Field(id = 2, name = "androidUrl", required = false)
    public String androidUrl = "";

    @Field(id = 3, name = "iosUrl", required = false)
    public String iosUrl = "";

    public static final Parcelable.Creator CREATOR = new Creator<SettleNowJO>(SettleNowJO.class);
}
