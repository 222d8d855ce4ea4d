/*
 * Parcelable record of one campaign entry: long title, tag, logo and info link strings plus an
 * Integer type. Deal keeps a list of these records.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class Campaigns extends StructBase {

    /**
     * The keys longtitle and infourl are lowercase, while their Java fields are camel case.
     */
    @Field(name = "longtitle", required = false, id = 1)
    public String longTitle;

    @Field(name = "tag", required = false, id = 2)
    public String tag;

    @Field(name = "type", required = false, id = 3)
    public Integer type;

    @Field(name = "logo", required = false, id = 4)
    public String logo;

    @Field(name = "infourl", required = false, id = 5)
    public String infoUrl;


    /**
     * This is the Parcel CREATOR that Android resolves by name, built from this class.
     */
    public static final Parcelable.Creator CREATOR = new StructBase.Creator<Campaigns>(Campaigns.class);
}
