/*
 * Parcelable pay entry covering time range, day and hour ranges, type, special date, discount, id,
 * title, tips, source type and sales. NewPayData repeats these keys and ids 1 to 14.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class PayData extends StructBase {

    /**
     * Times are Longs defaulting to 0L.
     */
    @Field(name = "endtime", required = false, id = 1)
    public Long endTime = 0L;

    @Field(name = "rangetype", required = false, id = 2)
    public Integer rangeType = 0;

    @Field(name = "begintime", required = false, id = 3)
    public Long beginTime = 0L;

    @Field(name = "hasrangenote", required = false, id = 4)
    public Integer hasRangeNote = 0;

    @Field(name = "dayrange", required = false, id = 5)
    public String dayRange = "";

    @Field(name = "type", required = false, id = 6)
    public Integer type = 0;

    @Field(name = "specialdate", required = false, id = 7)
    public String specialDate = "";

    @Field(name = "discount", required = false, id = 8)
    public String discount = "";

    /**
     * The key id maps to payId, a Long defaulting to 0L.
     */
    @Field(name = "id", required = false, id = 9)
    public Long payId = 0L;

    /**
     * hourRange alone has no initializer and starts as null.
     */
    @Field(name = "hourrange", required = false, id = 10)
    public String hourRange;

    @Field(name = "title", required = false, id = 11)
    public String title = "";

    @Field(name = "timetips", required = false, id = 12)
    public String timeTips = "";

    @Field(name = "sourcetype", required = false, id = 13)
    public Integer sourceType = 0;

    /**
     * sales is an Integer count defaulting to 0.
     */
    @Field(name = "sales", required = false, id = 14)
    public Integer sales = 0;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<PayData>(PayData.class);
}
