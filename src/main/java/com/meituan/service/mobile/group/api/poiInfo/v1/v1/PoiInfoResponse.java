/*
 * Reply of getPoiInfoById, made of a list of PoiInfo records and a count.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class PoiInfoResponse extends StructBase {
    @Field(id = 1, name = "data", required = false)
    public List<PoiInfo> data;

    /**
     * count is a separate wire field, and nothing here ties it to data.size(). data itself is null
     * until set.
     */
    @Field(id = 2, name = "count", required = false)
    public Integer count = 0;

    public static final Parcelable.Creator CREATOR = new Creator<PoiInfoResponse>(PoiInfoResponse.class);
}
