/*
 * Struct with a title, a generic nextUrl, per-platform androidUrl and iosUrl, a display flag and a
 * campaign id.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class RedPaper extends StructBase {
    @Field(id = 1, name = "nextUrl", required = false)
    public String nextUrl = "";

    @Field(id = 2, name = "title", required = false)
    public String title = "";

    @Field(id = 3, name = "androidUrl", required = false)
    public String androidUrl = "";

    /**
     * display starts true, unlike the false defaults of the booleans in PoiInfo, so a new instance
     * reads as displayed unless the flag is cleared.
     */
    @Field(id = 4, name = "display", required = false)
    public Boolean display = true;

    @Field(id = 5, name = "iosUrl", required = false)
    public String iosUrl = "";

    /**
     * The wire name campaignid is all lower case while the Java name is campaignId. The value has
     * no default and is null until set.
     */
    @Field(id = 6, name = "campaignid", required = false)
    public Integer campaignId;

    public static final Parcelable.Creator CREATOR = new Creator<RedPaper>(RedPaper.class);
}
