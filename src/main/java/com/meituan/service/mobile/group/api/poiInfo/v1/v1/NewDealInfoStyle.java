/*
 * Parcelable list wrapper: NewDealDataStyle entries in data plus a stid, a count, a meal count, a
 * fold threshold and an icon link. CouponStyle and GroupStyle each hold one.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NewDealInfoStyle extends StructBase {

    @Field(name = "stid", required = false, id = 1)
    public String stid = "";

    /**
     * count and foldThreshold are stored values; nothing here compares them with data.size().
     */
    @Field(name = "count", required = false, id = 2)
    public Integer count = 0;

    @Field(name = "mealcount", required = false, id = 3)
    public String mealCount = "";

    @Field(name = "foldThreshold", required = false, id = 4)
    public Integer foldThreshold = 0;

    @Field(name = "iconUrl", required = false, id = 5)
    public String iconUrl = "";

    /**
     * The deal list is null on a fresh instance.
     */
    @Field(name = "data", required = false, id = 6)
    public List<NewDealDataStyle> data;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NewDealInfoStyle>(NewDealInfoStyle.class);
}
