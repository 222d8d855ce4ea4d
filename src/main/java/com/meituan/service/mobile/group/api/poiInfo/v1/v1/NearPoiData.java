/*
 * Parcelable entry of category name, category id, parent id and count. The three Integers default
 * to 0.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class NearPoiData extends StructBase {

    @Field(name = "cateName", required = false, id = 1)
    public String cateName = "";

    @Field(name = "cateId", required = false, id = 2)
    public Integer cateId = 0;

    /**
     * The key parentID uses uppercase ID, while the Java field is parentId.
     */
    @Field(name = "parentID", required = false, id = 3)
    public Integer parentId = 0;

    @Field(name = "count", required = false, id = 4)
    public Integer count = 0;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NearPoiData>(NearPoiData.class);
}
