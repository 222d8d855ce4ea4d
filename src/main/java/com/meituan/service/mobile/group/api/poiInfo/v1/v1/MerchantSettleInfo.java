/*
 * Parcelable aggregate of four nested holders: EntranceJO, ImageInfoJO, MoreInfoJO and
 * SettleNowJO. Each one is null on a fresh instance.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class MerchantSettleInfo extends StructBase {

    /**
     * Keys in this class match the Java field names exactly, so no renaming is involved.
     */
    @Field(name = "entranceJO", required = false, id = 1)
    public EntranceJO entranceJO;

    @Field(name = "imageInfoJO", required = false, id = 2)
    public ImageInfoJO imageInfoJO;

    @Field(name = "moreInfoJO", required = false, id = 3)
    public MoreInfoJO moreInfoJO;

    @Field(name = "settleNowJO", required = false, id = 4)
    public SettleNowJO settleNowJO;


    /**
     * This is the Parcel CREATOR for the aggregate.
     */
    public static final Parcelable.Creator CREATOR = new StructBase.Creator<MerchantSettleInfo>(MerchantSettleInfo.class);
}
