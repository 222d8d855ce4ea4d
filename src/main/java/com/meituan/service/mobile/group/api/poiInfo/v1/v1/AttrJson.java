/*
 * Parcelable data holder for three optional values: an icon name string and two Integer codes.
 * Each one is bound to its key through a StructBase @Field annotation.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class AttrJson extends StructBase {

    /**
     * The annotation key iconname is all lowercase, while the Java field is iconName.
     */
    @Field(name = "iconname", required = false, id = 1)
    public String iconName;

    @Field(name = "status", required = false, id = 2)
    public Integer status;

    @Field(name = "key", required = false, id = 3)
    public Integer key;


    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; the
     * StructBase.Creator is given the class literal.
     */
    public static final Parcelable.Creator CREATOR = new StructBase.Creator<AttrJson>(AttrJson.class);
}
