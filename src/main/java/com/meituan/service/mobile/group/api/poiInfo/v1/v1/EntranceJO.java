/*
 * Parcelable holder of a single title string, empty on a fresh instance; MerchantSettleInfo
 * references it.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class EntranceJO extends StructBase {

    @Field(name = "title", required = false, id = 1)
    public String title = "";


    /**
     * This is the Parcel CREATOR built from this class.
     */
    public static final Parcelable.Creator CREATOR = new StructBase.Creator<EntranceJO>(EntranceJO.class);
}
