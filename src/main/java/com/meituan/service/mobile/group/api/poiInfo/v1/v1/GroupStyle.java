/*
 * Same three-field shape as CouponStyle: show length, a NewDealInfoStyle and a business name. Here
 * the info sits under the key groupInfo.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class GroupStyle extends StructBase {

    @Field(name = "showLength", required = false, id = 1)
    public Integer showLength = 0;

    /**
     * This is null until set; showLength and businessName default to 0 and "".
     */
    @Field(name = "groupInfo", required = false, id = 2)
    public NewDealInfoStyle groupInfo;

    @Field(name = "businessName", required = false, id = 3)
    public String businessName = "";


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<GroupStyle>(GroupStyle.class);
}
