/*
 * Same shape as Sparkle: a count plus a list, here of TopicListData. data is null until set, and
 * count is not derived from it.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class TopicList extends StructBase {
    @Field(id = 1, name = "count", required = false)
    public Integer count = 0;

    @Field(id = 2, name = "data", required = false)
    public List<TopicListData> data;

    public static final Parcelable.Creator CREATOR = new Creator<TopicList>(TopicList.class);
}
