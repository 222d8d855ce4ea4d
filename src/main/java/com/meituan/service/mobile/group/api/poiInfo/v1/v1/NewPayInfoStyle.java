/*
 * Parcelable pay block with link, validity, title, button text and icon strings, a NewPayData list
 * and a RedPaper. Its ids differ from PayInfo: data is 6 here and 8 there.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NewPayInfoStyle extends StructBase {

    @Field(name = "iUrl", required = false, id = 1)
    public String iUrl = "";

    @Field(name = "validity", required = false, id = 2)
    public Integer validity = 0;

    @Field(name = "title", required = false, id = 3)
    public String title = "";

    @Field(name = "buttontext", required = false, id = 4)
    public String buttonText = "";

    @Field(name = "iconUrl", required = false, id = 5)
    public String iconUrl = "";

    /**
     * Entries are NewPayData, not PayData, and the list is null until set.
     */
    @Field(name = "data", required = false, id = 6)
    public List<NewPayData> data;

    /**
     * The RedPaper is null on a fresh instance.
     */
    @Field(name = "redPaper", required = false, id = 7)
    public RedPaper redPaper;


    public static final Parcelable.Creator CREATOR = new StructBase.Creator<NewPayInfoStyle>(NewPayInfoStyle.class);
}
