/*
 * Parcelable triple of strings (abstract text, icon link, type), all empty on a fresh instance.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class PayAbstract extends StructBase {

    @Field(name = "abstracts", required = false, id = 1)
    public String abstracts = "";

    /**
     * The key icon_url uses snake case, while the Java field is iconUrl.
     */
    @Field(name = "icon_url", required = false, id = 2)
    public String iconUrl = "";

    @Field(name = "type", required = false, id = 3)
    public String type = "";


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<PayAbstract>(PayAbstract.class);
}
