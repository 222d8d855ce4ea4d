/*
 * Parcelable wrapper that pairs a show length and a business name with one NewDealInfoStyle.
 * NewPayInfo holds it beside PayStyle and GroupStyle, which have the same three-field shape.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class CouponStyle extends StructBase {

    @Field(name = "showLength", required = false, id = 1)
    public Integer showLength = 0;

    /**
     * This has no initializer, so it is null on a fresh instance, unlike its two defaulted
     * neighbours.
     */
    @Field(name = "couponInfo", required = false, id = 2)
    public NewDealInfoStyle couponInfo;

    @Field(name = "businessName", required = false, id = 3)
    public String businessName = "";


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<CouponStyle>(CouponStyle.class);
}
