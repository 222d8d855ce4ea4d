/*
 * One item of TopicList.data holding an icon URL, a title and a nextUrl, each starting as an empty
 * string rather than null.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class TopicListData extends StructBase {
    @Field(id = 1, name = "iconUrl", required = false)
    public String iconUrl = "";

    @Field(id = 2, name = "title", required = false)
    public String title = "";

    @Field(id = 3, name = "nextUrl", required = false)
    public String nextUrl = "";

    public static final Parcelable.Creator CREATOR = new Creator<TopicListData>(TopicListData.class);
}
