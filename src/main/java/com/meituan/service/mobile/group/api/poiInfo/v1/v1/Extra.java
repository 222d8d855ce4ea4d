/*
 * Parcelable bundle of a Newbusiness list and a list of icon strings. Both lists are null on a
 * fresh instance.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class Extra extends StructBase {

    @Field(name = "newbusiness", required = false, id = 1)
    public List<Newbusiness> newBusiness;

    /**
     * These are plain strings here, not Icon objects.
     */
    @Field(name = "icons", required = false, id = 2)
    public List<String> icons;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<Extra>(Extra.class);
}
