/*
 * Parcelable row of five strings, all empty on a fresh instance. NewDealDataStyle nests these rows
 * as a list of lists.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class NewDealDataMenuStyle extends StructBase {

    @Field(name = "content", required = false, id = 1)
    public String content = "";

    /**
     * total and price are text here, not numbers, so any arithmetic needs parsing first.
     */
    @Field(name = "total", required = false, id = 2)
    public String total = "";

    @Field(name = "price", required = false, id = 3)
    public String price = "";

    @Field(name = "specification", required = false, id = 4)
    public String specification = "";

    @Field(name = "type", required = false, id = 5)
    public String type = "";


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NewDealDataMenuStyle>(NewDealDataMenuStyle.class);
}
