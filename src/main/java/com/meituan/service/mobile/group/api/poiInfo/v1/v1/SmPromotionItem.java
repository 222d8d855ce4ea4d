/*
 * Struct describing one entry of PoiInfo.smPromotion: detail text, a start and an end as Long
 * values, and a display string.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class SmPromotionItem extends StructBase {
    @Field(id = 1, name = "pdetail", required = false)
    public String pdetail = "";

    /**
     * starttime and endtime both start at 0. This class fixes no unit and does not check that
     * endtime follows starttime.
     */
    @Field(id = 2, name = "starttime", required = false)
    public Long starttime = 0l;

    @Field(id = 3, name = "endtime", required = false)
    public Long endtime = 0l;

    @Field(id = 4, name = "promotionShow", required = false)
    public String promotionShow = "";

    public static final Parcelable.Creator CREATOR = new Creator<SmPromotionItem>(SmPromotionItem.class);
}
