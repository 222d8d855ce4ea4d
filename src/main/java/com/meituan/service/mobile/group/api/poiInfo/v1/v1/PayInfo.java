/*
 * Parcelable pay block like NewPayInfoStyle, but it adds subtitle, imaitonUrl and showLength. It
 * lists PayData entries, and its field ids are shifted from that class.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class PayInfo extends StructBase {

    @Field(name = "iUrl", required = false, id = 1)
    public String iUrl = "";

    @Field(name = "validity", required = false, id = 2)
    public Integer validity = 0;

    @Field(name = "title", required = false, id = 3)
    public String title = "";

    @Field(name = "buttontext", required = false, id = 4)
    public String buttonText = "";

    @Field(name = "subtitle", required = false, id = 5)
    public String subtitle = "";

    /**
     * imaitonUrl and iconUrl start empty, like the other strings here.
     */
    @Field(name = "imaitonUrl", required = false, id = 6)
    public String imaitonUrl = "";

    @Field(name = "iconUrl", required = false, id = 7)
    public String iconUrl = "";

    /**
     * Entries are PayData, not NewPayData, and the list is null until set.
     */
    @Field(name = "data", required = false, id = 8)
    public List<PayData> data;

    @Field(name = "redPaper", required = false, id = 9)
    public RedPaper redPaper;

    /**
     * showLength at id 10 mirrors the showLength that the style wrappers keep outside their info
     * blocks.
     */
    @Field(name = "showLength", required = false, id = 10)
    public Integer showLength = 0;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<PayInfo>(PayInfo.class);
}
