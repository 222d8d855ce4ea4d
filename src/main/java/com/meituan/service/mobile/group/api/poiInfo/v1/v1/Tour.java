/*
 * Struct carried in PoiInfo.tour, holding a place name, info text, opening time, market price, a
 * tourPlaceStar string and a detailed description.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class Tour extends StructBase {
    @Field(id = 1, name = "tourPlaceName", required = false)
    public String tourPlaceName = "";

    @Field(id = 2, name = "tourInfo", required = false)
    public String tourInfo = "";

    @Field(id = 3, name = "tourOpenTime", required = false)
    public String tourOpenTime = "";

    /**
     * The only numeric field, a boxed Double starting at 0.0, so an unset price and a price of
     * zero look the same.
     */
    @Field(id = 4, name = "tourMarketPrice", required = false)
    public Double tourMarketPrice = 0.0;

    @Field(id = 5, name = "tourPlaceStar", required = false)
    public String tourPlaceStar = "";

    @Field(id = 6, name = "tourDetailDesc", required = false)
    public String tourDetailDesc = "";

    public static final Parcelable.Creator CREATOR = new Creator<Tour>(Tour.class);
}
