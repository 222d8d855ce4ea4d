/*
 * Parcelable summary holding a count, a list of NearPoiData and a distance. The two Integers
 * default to 0.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NearPoi extends StructBase {

    /**
     * count is stored on its own; nothing here ties it to data.size().
     */
    @Field(name = "count", required = false, id = 1)
    public Integer count = 0;

    /**
     * This list is null on a fresh instance even though count reads 0.
     */
    @Field(name = "data", required = false, id = 2)
    public List<NearPoiData> data;

    @Field(name = "distance", required = false, id = 3)
    public Integer distance = 0;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NearPoi>(NearPoi.class);
}
