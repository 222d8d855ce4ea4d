/*
 * Parcelable container of three style blocks (PayStyle, CouponStyle, GroupStyle) plus a list of
 * strings. All four start as null.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NewPayInfo extends StructBase {

    @Field(name = "payStyle", required = false, id = 1)
    public PayStyle payStyle;

    @Field(name = "couponStyle", required = false, id = 2)
    public CouponStyle couponStyle;

    @Field(name = "groupStyle", required = false, id = 3)
    public GroupStyle groupStyle;

    /**
     * order is a plain string list with no checks here against the three style fields.
     */
    @Field(name = "order", required = false, id = 4)
    public List<String> order;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NewPayInfo>(NewPayInfo.class);
}
